/*
 * Stand-in for the ZBar barcode library's symbol types (not served by any registry).
 */
package net.sourceforge.zbar;

public class Symbol {
	public static final int QRCODE = 64;
}
