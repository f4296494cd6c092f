package com.inet.viewer;

/**
 * <p>A plain holder for eight int values and one long value.</p>
 */
final class LayoutParams {
    /**
     * The class gives the slots no meaning and checks no values; unset slots read as 0.
     */
    private int intSlot1;
    private int intSlot2;
    private int intSlot3;
    private int intSlot4;
    private int intSlot5;
    private int intSlot6;
    private int intSlot7;
    private int intSlot8;
    private long longSlot;
    
	final void setIntSlot1(int intSlot1) {
		this.intSlot1 = intSlot1;
	}
	final int getIntSlot1() {
		return intSlot1;
	}
	final void setIntSlot2(int intSlot2) {
		this.intSlot2 = intSlot2;
	}
	final int getIntSlot2() {
		return intSlot2;
	}
	final void setIntSlot3(int intSlot3) {
		this.intSlot3 = intSlot3;
	}
	final int getIntSlot3() {
		return intSlot3;
	}
	final void setIntSlot4(int intSlot4) {
		this.intSlot4 = intSlot4;
	}
	final int getIntSlot4() {
		return intSlot4;
	}
	final void setIntSlot5(int intSlot5) {
		this.intSlot5 = intSlot5;
	}
	final int getIntSlot5() {
		return intSlot5;
	}
	final void setIntSlot6(int intSlot6) {
		this.intSlot6 = intSlot6;
	}
	final int getIntSlot6() {
		return intSlot6;
	}
	final void setIntSlot7(int intSlot7) {
		this.intSlot7 = intSlot7;
	}
	final int getIntSlot7() {
		return intSlot7;
	}
	final void setIntSlot8(int intSlot8) {
		this.intSlot8 = intSlot8;
	}
	final int getIntSlot8() {
		return intSlot8;
	}
	final void setLongSlot(long longSlot) {
		this.longSlot = longSlot;
	}
	final long getLongSlot() {
		return longSlot;
	}
}
