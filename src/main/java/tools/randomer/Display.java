/*
 * Shared constants: three Dialog fonts rising from 14 plain to 18 bold, and time unit labels.
 */
package tools.randomer;

import java.awt.Font;

/**
 *Display constants for Randomer.
 */
public interface Display {
    
    public static final Font regularFont = new Font("Dialog", Font.PLAIN, 14);
    public static final Font boldFont = new Font("Dialog", Font.BOLD, 16);
    public static final Font largeFont = new Font("Dialog", Font.BOLD, 18);
    
    /**
     * Ordered from largest unit to smallest, after "each".
     */
    public static final String[] unitNames = {"each","year","month","week","day","hour","min","sec"};
}
