// Stand-in for an internal type of the ads SDK: measurement data; compile only.
package app.solar;

public class j7 {
}
