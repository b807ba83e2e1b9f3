/*
 * Builds and edits MIDP images through their packed ARGB pixel arrays. getRGB pulls the pixels
 * out, loops rewrite them, and Image.createRGBImage makes a new image, so the source image is
 * never changed. Scaling goes through resample, which maps each output row and column to a source
 * row and column by integer stepping. Layering uses column-major int[x][y] grids made by toGrid or
 * toGridAt, which flatten turns back into row-major arrays. All state is local and every method is
 * static.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil
{

	public ImageUtil()
	{
	}

	/**
	 * A resample to the image's own size, with alpha processing on.
	 */
	public static final Image copy(Image img)
	{
		return resAlias(img, img.getWidth(), img.getHeight());
	}

	public static Image setAlpha(Image img, int param)
	{
		int array[] = new int[img.getWidth() * img.getHeight()];
		img.getRGB(array, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		// After this loop every alpha byte is zero, so the next loop sets each pixel's alpha to
		// param itself. Only the low eight bits of param survive the shift by 24.
		for(int i = 0; i < array.length; i++)
			array[i] &= 0xffffff;

		for(int i = 0; i < array.length; i++)
		{
			int alpha = (array[i] & 0xff000000) >>> 24;
			array[i] = array[i] & 0xffffff | (alpha + param) << 24;
		}

		return Image.createRGBImage(array, img.getWidth(), img.getHeight(), true);
	}

	/**
	 * Nearest-neighbour scaling to width by height. Each axis keeps two integrators, stepped by
	 * the source and target sizes against the larger of the two. When one passes that bound, the
	 * source or target index advances, so heightmap[row] holds the last source row reached while
	 * that target row was current. Example: 4 source rows to 2 gives heightmap {1, 3}.
	 */
	private static final Image resample(Image orgimg, int width, int height, boolean isArgb, boolean trans)
	{
		int orgwidth = orgimg.getWidth();
		int orgheight = orgimg.getHeight();
		int orgdata[] = new int[orgwidth * orgheight];
		orgimg.getRGB(orgdata, 0, orgwidth, 0, 0, orgwidth, orgheight);
		int heightmap[] = new int[height];
		int widthmap[] = new int[width];
		int heightIntegrator = 0;
		int tempIntegrator = 0;
		int srcy = 0;
		int tgty = 0;
		int heightleng = orgheight > height ? orgheight : height;
		int destWidth = 0;
		for(int i = 0; i <= heightleng; i++)
		{
			heightmap[destWidth] = srcy;
			tempIntegrator += orgheight;
			heightIntegrator += height;
			if(tempIntegrator > heightleng)
			{
				tempIntegrator -= heightleng;
				srcy++;
			}
			if(heightIntegrator > heightleng)
			{
				heightIntegrator -= heightleng;
				destWidth++;
			}
		}

		heightIntegrator = 0;
		tempIntegrator = 0;
		tgty = 0;
		int diffdata = 0;
		// Same stepping for columns, with breadth as the larger width and tgty counting source
		// columns.
		int breadth = orgwidth <= width ? width : orgwidth;
		destWidth = 0;
		for(int i = 0; i <= breadth; i++)
		{
			widthmap[destWidth] = (short) tgty;
			tempIntegrator += orgwidth;
			heightIntegrator += width;
			if(tempIntegrator > breadth)
			{
				tempIntegrator -= breadth;
				tgty++;
			}
			if(heightIntegrator > breadth)
			{
				heightIntegrator -= breadth;
				destWidth++;
			}
		}

		int destdata[] = new int[height * width];
		int y = -1;
		int diffbase = 0;
		for(int i = 0; i < height; i++)
		{
			// A target row mapped to the same source row as the row before it is copied whole from
			// the previous target row instead of being sampled again.
			if(y == heightmap[i])
			{
				System.arraycopy(destdata, (i - 1) * width, destdata, i * width, width);
			} else
			{
				diffdata = 0;
				for(int x = 0; x < width; x++)
				{
					destdata[i * width + diffdata] = orgdata[diffbase + widthmap[x]];
					diffdata++;
				}

				// diffbase is the source offset the next sampled row reads from. It moves by the
				// gap between this row's mapped source row and the previous one, times orgwidth.
				diffbase += (heightmap[i] - y) * orgwidth;
			}
			y = heightmap[i];
		}

		// With trans, every pixel other than 0xffffff keeps its colour and gets alpha 1 if its
		// alpha was zero, otherwise alpha 101.
		if(trans)
		{
			for(int i = 0; i < destdata.length; i++)
			{
				if(destdata[i] == 0xffffff)
					continue;
				int alpha = (destdata[i] & 0xff000000) >>> 24;
				if(alpha == 0)
					alpha = 0;
				else
					alpha = 100;
				alpha++;
				destdata[i] = destdata[i] & 0xffffff | alpha << 24;
			}

		}
		// isArgb only decides whether createRGBImage honours the alpha byte.
		if(isArgb)
		{
			return Image.createRGBImage(destdata, width, height, true);
		} else
		{
			return Image.createRGBImage(destdata, width, height, false);
		}
	}

	/**
	 * Pastes lapimg over baseimg at (lx, ly). Overlay pixels equal to 0xffffff, 0xffffffff, 0 or
	 * 0xfcfcfc are skipped so the base shows there, and the 0xffffff that toGridAt puts outside
	 * the overlay is skipped too. The result keeps baseimg's size and is built without alpha, so
	 * it is opaque.
	 */
	public static final Image blend(Image baseimg, Image lapimg, int lx, int ly)
	{
		int width = baseimg.getWidth();
		int height = baseimg.getHeight();
		int gdata[][] = toGrid(baseimg);
		int odata[][] = toGridAt(lapimg, lx, ly, width, height);
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				if(odata[x][y] != 0xffffff && odata[x][y] != 0xffffffff && odata[x][y] != 0 && odata[x][y] != 0xfcfcfc)
					gdata[x][y] = odata[x][y];
			}

		}

		int array[] = flatten(gdata);
		return Image.createRGBImage(array, width, height, false);
	}

	public static final Image resAlias(Image orgimg, int width, int height)
	{
		return resample(orgimg, width, height, true, false);
	}

	/**
	 * The grid is indexed [x][y], the transpose of getRGB's row-major order; flatten reverses it.
	 */
	public static final int[][] toGrid(Image image)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		int imgar[][] = new int[width][height];
		int array[] = new int[width * height];
		image.getRGB(array, 0, width, 0, 0, width, height);
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				imgar[x][y] = array[y * width + x];
			}

		}

		return imgar;
	}

	/**
	 * Places image into a width by height grid at (x, y); every cell starts as 0xffffff. A
	 * negative offset skips that many source columns or rows, and width or height shrink to where
	 * the image ends. Example: a 10-wide image at x = -3 in a 20-wide grid gives sx 3 and width 7,
	 * copying source columns 3 to 9 into columns 0 to 6.
	 */
	public static final int[][] toGridAt(Image image, int x, int y, int width, int height)
	{
		int sy = 0;
		int sx = 0;
		int dy = 0;
		int dx = 0;
		int orgWidth = image.getWidth();
		int orgHeight = image.getHeight();
		int gdata[][] = toGrid(image);
		int destar[][] = new int[width][height];
		for(int wy = 0; wy < height; wy++)
		{
			for(int wx = 0; wx < width; wx++)
			{
				destar[wx][wy] = 0xffffff;
			}

		}

		if(x >= 0)
			dx = x;
		if(y >= 0)
			dy = y;
		if(orgWidth + x <= width)
			width = orgWidth + x;
		if(orgHeight + y <= height)
			height = orgHeight + y;
		if(x < 0)
			sx = 0 - x;
		if(y < 0)
			sy = 0 - y;
		int dty = dy;
		for(int ty = sy; dty < height; ty++)
		{
			int tx = sx;
			for(int dtx = dx; dtx < width; dtx++)
			{
				destar[dtx][dty] = gdata[tx][ty];
				tx++;
			}

			dty++;
		}

		return destar;
	}

	/**
	 * Paints a solid col rectangle, then draws the image over it with its alpha set to trans.
	 * Anchor 20 is Graphics.TOP | Graphics.LEFT. The result comes from createImage, so it is
	 * opaque.
	 */
	public static Image colorBackground(Image image, int col, int trans)
	{
		Image bg = Image.createImage(image.getWidth(), image.getHeight());
		Graphics bggc = bg.getGraphics();
		bggc.setColor(col);
		bggc.fillRect(0, 0, image.getWidth(), image.getHeight());
		Image dest = Image.createImage(image.getWidth(), image.getHeight());
		Graphics destgc = dest.getGraphics();
		destgc.drawImage(bg, 0, 0, 20);
		destgc.drawImage(setAlpha(image, trans), 0, 0, 20);
		return dest;
	}

	/**
	 * ar must be non-empty, because the length of its first column sets the height.
	 */
	public static int[] flatten(int ar[][])
	{
		int flatWidth = ar.length;
		int flatHeight = ar[0].length;
		int flatArray[] = new int[flatWidth * flatHeight];
		for(int y = 0; y < flatHeight; y++)
		{
			for(int x = 0; x < flatWidth; x++)
			{
				flatArray[y * flatWidth + x] = ar[x][y];
			}

		}

		return flatArray;
	}

	/**
	 * Averages each ARGB channel separately over the entries, skipping any entry equal to -2. If
	 * every entry is skipped or data is empty, count is zero and the divisions throw
	 * ArithmeticException.
	 */
	public static int averageColor(int data[])
	{
		int count = data.length;
		int alpha = 0;
		int blue = 0;
		int green = 0;
		int red = 0;
		for(int i = 0; i < data.length; i++)
		{
			if(data[i] == -2)
			{
				count--;
			} else
			{
				alpha += (data[i] & 0xff000000) >>> 24;
				red += (data[i] & 0xff0000) >> 16;
				green += (data[i] & 0xff00) >> 8;
				blue += data[i] & 0xff;
			}
		}

		alpha /= count;
		red /= count;
		green /= count;
		blue /= count;
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	/**
	 * The pixels are opaque white, because createRGBImage is told to ignore alpha.
	 */
	public static final Image blankImage(int width, int height)
	{
		int array[] = new int[width * height];
		for(int i = 0; i < width * height; i++)
		{
			array[i] = 0xffffff;
		}

		return Image.createRGBImage(array, width, height, false);
	}

	/**
	 * Example: 0xff000000 and 0xff0000fe average to 0xff00007f; each channel rounds down.
	 */
	public static int averageOfPair(int c1, int c2)
	{
		int data[] = new int[2];
		data[0] = c1;
		data[1] = c2;
		return averageColor(data);
	}
}
