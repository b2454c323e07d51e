// Stand-in for an internal type of the ads SDK: a boolean remote flag; compile only.
package app.crypto;

public class pj {
}
