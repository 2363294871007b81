/*
 * Base object holding one text value, empty after construction; getText returns a new String, and
 * release does nothing here.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class SLObject {
	protected String text;
	public SLObject(){
		reset();
	}
	public void release(){
	}
	private void clearText(){
		this.text = "";
	}
	private void reset(){
		clearText();
	}
	final public String getText(){
		return new String(this.text);
	}
	public void setText(String text){
		this.text = text;
	}
};
