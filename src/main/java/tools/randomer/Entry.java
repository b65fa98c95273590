/*
 * Mutable record of text, color, cycle settings and an untyped item list.
 */
package tools.randomer;

import java.awt.Color;
import java.util.ArrayList;

final class Entry {
    public String text;
    public Color color;
    public int cycle;
    public boolean showCycle;
    public ArrayList items;
}
