// Stands in for the Play services flag collection holder.
package app.solar;

public final class FlagCollections {
    public static final FlagCollection INSTANCE = new FlagCollection();
}
