// Stand-in for an internal type of the ads SDK: a request builder; compile only.
package d4;

public class m0_2 {
}
