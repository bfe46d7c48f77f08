/* Stand-in for Glide's Transition (short name y2.b_2): the stand-in's loads have none and pass null. */
package y2;

public interface b_2 {
}
