/*
 * Turns the current pixel grid into a PNG and either saves it under an 8bitPainter folder on
 * external storage or shares it through a send chooser. renderBitmap copies each grid cell into a
 * bitmap and scales the result without filtering; writeImage writes the PNG file and registers it
 * with MediaStore. Shared images go to a tmp subfolder, which clearTempDir empties, while saved
 * images go to the folder itself and their file path is returned. Both export entry points catch
 * any exception and show its message as a toast.
 */
package com.landero.bellanex.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.PixelGrid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageExporter {
	
	private static final Uri mediaUri =
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	/**
	 * Root folder for saved images; shared images go to its tmp subfolder.
	 */
	private final static String saveDir =
			Environment.getExternalStorageDirectory().toString()
			+ "/8bitPainter";

	/**
	 * Builds a bitmap at the grid's size, one pixel per cell, then scales it with filtering off so
	 * each cell becomes a sharp block. A 32-wide grid scaled to 256 turns every cell into an 8x8
	 * square.
	 */
	public static Bitmap renderBitmap (int width, int height) {
		PixelGrid pixelGrid = PageManager.getCurrentGrid();
		int gridWidth = pixelGrid.getWidth();
		int gridHeight = pixelGrid.getHeight();
		Bitmap origImage = Bitmap.createBitmap(gridWidth, gridHeight, Bitmap.Config.ARGB_8888);

		// ビットマップを生成
		for (int y = 0; y < gridHeight; y++) {
			for (int x = 0; x < gridWidth; x++) {
				origImage.setPixel(x, y, pixelGrid.getPixelColor(x, y));
			}
		}
		
		// 指定のサイズにリサイズ
		return Bitmap.createScaledBitmap(origImage, width, height, false);
	}

    // bitmapから画像を作る
    private static Uri insertImage(Context context, ContentResolver cr, Bitmap bitmap) {
    	
        // The file name is a timestamp to the second, so two shares within one second get the same
        // name, and writeImage replaces the older file.
        long dateTaken = System.currentTimeMillis();
        String timestamp = formatTimestamp(dateTaken) + ".png";
        
        // MediaStoreのデータベース用
        String displayName = timestamp;
        
        // 実際のファイル名
        String fileName = timestamp;
        
        // 保存するディレクトリ
        String dirName = saveDir + "/tmp";

        // ImageをPNGに圧縮・保存
        return writeImage(context, cr, displayName, dateTaken, dirName, fileName, bitmap, null);
    }
	
    /**
     * Writes the bitmap as PNG, or the raw jpeg bytes when bitmap is null, to dir/fileName and
     * creates dir if needed. It then inserts a MediaStore row for that path and returns the row's
     * URI.
     */
    private static Uri writeImage(Context context, ContentResolver cr, String title, long dateTaken, String dir, String fileName, Bitmap bitmap, byte[] jpeg) {
    	
        String path = dir + "/" + fileName;
        
        OutputStream out = null;
        
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            
            File file = new File(dir, fileName);
            // An older file with the same name is removed along with any MediaStore entry recorded
            // for its path.
            if (file.exists()) {
            	file.delete();
            	context.getContentResolver().delete(
            			MediaStore.Files.getContentUri("external")
            			, MediaStore.Files.FileColumns.DATA + "=?", new String[]{ file.getAbsolutePath()});
            }

            if (file.createNewFile()) {
                out = new FileOutputStream(file);
                if (bitmap != null) {
                    // PNG is lossless, so the quality value 75 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
                } else {
                	out.write(jpeg);
                }
            }
        } catch (FileNotFoundException e) {
            // On a write error nothing is registered with MediaStore, and the error goes to the
            // caller, which shows it as a toast.
            throw new IllegalStateException(e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            try {
				// A failure while closing is ignored and does not stop the MediaStore insert
				// below.
				if (out != null) {
				    out.close();
				}
			} catch (Throwable t) {}
        }
        
        // MediaStoreに登録する
        ContentValues values = new ContentValues(7);
        
        // Five columns are filled; the capacity of 7 only sizes the map.
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, fileName);
        values.put(ImageColumns.DATE_TAKEN, dateTaken);
        values.put(ImageColumns.MIME_TYPE, "image/png");
        values.put(ImageColumns.DATA, path);
        
        return cr.insert(mediaUri, values);
        
    }
    
    private static String formatTimestamp(long dateTaken) {
        // In this format kk is the hour of the day, 1 to 24.
        return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
    }

	/**
	 * Returns the saved file's path, or null after showing the error as a toast if rendering or
	 * writing throws.
	 */
	public static String saveToGallery (Context context, int width, int height) {
		String path = null;
		try {
			Bitmap bitmap = renderBitmap(width, height);
			ContentResolver cr = context.getContentResolver();
			path = saveImage(context, cr, bitmap);
		}
		catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return path;
	}
	
	public static void clearTempDir (Context context) {
		// Only the contents of tmp are removed; the directory itself stays. OutputActivity calls
		// this before it returns to the editor.
		deletePath(context, saveDir + "/tmp");
	}
	
	/** 画像ファイルを共有 */
	public static void shareImage (Context context, int width, int height,String title) {
		try {
			Bitmap bitmap = renderBitmap(width, height);
			ContentResolver cr = context.getContentResolver();
			Uri stream = insertImage(context, cr, bitmap);
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("image/png");
			// The receiving app gets the PNG through its MediaStore content URI in EXTRA_STREAM,
			// and a tag line in EXTRA_TEXT.
			share.putExtra(Intent.EXTRA_STREAM, stream);
			share.putExtra(Intent.EXTRA_TEXT, "#8bitPainter #PixelArt #ドット絵");
			context.startActivity(Intent.createChooser(share, title));
		}
		
		catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private static boolean deleteFile(Context c, File f){
		// Children are deleted first, because File.delete cannot remove a directory that is not
		// empty. The first child that fails stops the walk and returns false.
		if (f.isDirectory()){
			for (File child : f.listFiles()){
				if (!deleteFile(c, child)) return false;
			}
		}
		boolean deleted = f.delete();
		// メディアに保存した場合、それも削除する
		c.getContentResolver().delete(
				MediaStore.Files.getContentUri("external") ,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] {f.getAbsolutePath()});
		return deleted;
	}
	
	private static boolean deletePath(Context c, String path){
		File f = new File(path);
		// A missing path counts as success. For a directory only its contents are deleted, and a
		// plain file at the path is left as it is.
		if(!f.exists()) return true;
		if (f.isDirectory()){
			for (File child : f.listFiles()){
				if (!deleteFile(c, child)) return false;
			}
		}
		return true;
	}
	
	//ここからファイルへの保存処理
    private static String saveImage(Context context, ContentResolver cr, Bitmap bitmap) {
    	
        // Uses the same naming as insertImage but writes to the main folder. It drops the
        // MediaStore URI from writeImage and returns the file path instead.
        long dateTaken = System.currentTimeMillis();
        String timestamp = formatTimestamp(dateTaken) + ".png";
        
        // MediaStoreのデータベース用
        String displayName = timestamp;
        
        // 実際のファイル名
        String fileName = timestamp;
        
        // 保存するディレクトリ
        String dirName = saveDir;

        // ImageをPNGに圧縮・保存
        writeImage(context, cr, displayName, dateTaken, dirName, fileName, bitmap, null);
        return dirName + "/" + fileName;
        
    }


}
