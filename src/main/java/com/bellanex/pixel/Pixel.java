/*
 * Holds one mutable RGB colour, white unless set, and compares it or converts it to an opaque
 * Android colour int.
 */
package com.bellanex.pixel;

import android.graphics.Color;

// ピクセル
public class Pixel
{
	public int red;
	public int green;
	public int blue;
	
	public Pixel()
	{
		setWhite();
	}
	
	public Pixel(int r, int g, int b)
	{
		setRgb(r, g, b);
	}
		
	public void setWhite()
	{
		red = 0xff;
		green = 0xff;
		blue = 0xff;
	}
	
	public void setRgb(int r, int g, int b)
	{
		red = r;
		green = g;
		blue = b;
	}
	
	public int toColor()
	{
		return Color.rgb(red, green, blue);
	}
	
	public boolean matches(int r, int g, int b)
	{
		return (red == r && green == g && blue == b);
	}
}
