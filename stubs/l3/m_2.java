// Stand-in for an internal type of the ads SDK: its measurement checks; compile only.
package l3;

public final class m_2 {
    public static void h(Object value) {}
}
