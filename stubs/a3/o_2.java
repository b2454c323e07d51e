// Stand-in for an internal type of the ads SDK: a provider of the signal generator; compile only.
package a3;

public class o_2 {
    public Object b;
}
