// Stand-in for an internal type of the ads SDK: its object wrapper; compile only.
package r3;

public interface a_2 {
}
