// Stand-in for an internal type of the ads SDK: an integer remote flag; compile only.
package app.crypto;

public class qj {
}
