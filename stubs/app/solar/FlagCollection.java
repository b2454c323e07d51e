// Stands in for the Play services flag collection object.
package app.solar;

public final class FlagCollection {
}
