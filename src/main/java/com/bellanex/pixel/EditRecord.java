/*
 * Holds one entry of the edit history: the history step it belongs to, its edit type, and the
 * colours needed to restore it. Each constructor fills only the fields of its own type and
 * allocates only that type's arrays.
 */
package com.bellanex.pixel;

// 変更履歴の記録
public class EditRecord
{
	public enum EditType
	{
		Pen,
		AllClear,
		AllPaint
	}
	
	/**
	 * History step this record belongs to; several records can share one step.
	 */
	public int index;
	public EditType type;
	public int count;
	public int pointX;
	public int pointY;
	public int baseR;
	public int baseG;
	public int baseB;
	public int newR;
	public int newG;
	public int newB;
	public int pixelCount;
	public int[] beforeR;
	public int[] beforeG;
	public int[] beforeB;
	public int[] afterR;
	public int[] afterG;
	public int[] afterB;
	public int[] savedR;
	public int[] savedG;
	public int[] savedB;

	/**
	 * Whole-grid record of p_count pixels, tagged AllPaint; its before and after arrays are the
	 * only ones setBefore and setAfter can write.
	 */
	public EditRecord(int p_count, int p_index)
	{
		type = EditType.AllPaint;
		pixelCount = p_count;
		index = p_index;
		beforeR = new int[p_count];
		beforeG = new int[p_count];
		beforeB = new int[p_count];
		afterR = new int[p_count];
		afterG = new int[p_count];
		afterB = new int[p_count];
	}
	
	/**
	 * Clear record: the base colour plus saved arrays of p_count entries for the pixels it
	 * replaces.
	 */
	public EditRecord(int p_count, int p_index, int p_red, int p_green, int p_blue)
	{
		type = EditType.AllClear;
		index = p_index;
		baseR = p_red;
		baseG = p_green;
		baseB = p_blue;
		count = p_count;
		savedR = new int[p_count];
		savedG = new int[p_count];
		savedB = new int[p_count];
	}
	
	/**
	 * After colours come before the before colours; they land in the new and base fields
	 * respectively.
	 */
	public EditRecord(int p_index, int p_x, int p_y,
		int p_after_r, int p_after_g, int p_after_b, int p_before_r, int p_before_g, int p_before_b)
	{
		type = EditType.Pen;
		index = p_index;
		baseR = p_before_r;
		baseG = p_before_g;
		baseB = p_before_b;
		pointX = p_x;
		pointY = p_y;
		newR = p_after_r;
		newG = p_after_g;
		newB = p_after_b;
	}

	public void setSaved(int p_pos, int p_red, int p_green, int p_blue)
	{
		savedR[p_pos] = p_red;
		savedG[p_pos] = p_green;
		savedB[p_pos] = p_blue;
	}
	
	public void setBeforeAndAfter(int p_pos, int p_before_r, int p_before_g, int p_before_b,
			int p_after_r, int p_after_g, int p_after_b)
	{
		setBefore(p_pos, p_before_r, p_before_g, p_before_b);
		setAfter(p_pos, p_after_r, p_after_g, p_after_b);
	}
	
	public void setBefore(int p_pos, int p_red, int p_green, int p_blue)
	{
		beforeR[p_pos] = p_red;
		beforeG[p_pos] = p_green;
		beforeB[p_pos] = p_blue;
	}
	
	public void setAfter(int p_pos, int p_red, int p_green, int p_blue)
	{
		afterR[p_pos] = p_red;
		afterG[p_pos] = p_green;
		afterB[p_pos] = p_blue;
	}
}
