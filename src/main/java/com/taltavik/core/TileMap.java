/*
 * Holds a level grid of short tile ids indexed [row][col] and a pixel scroll offset kept inside
 * the map, and draws the cells in view. While drawing, certain ids spawn objects into
 * GameState.objects instead of being drawn and mark their cell in visited, so each spawns once
 * until resetVisited clears the flags. visited, mapWidth, mapHeight and tileSize are static, so
 * every instance shares them and the newest constructor overwrites them. loadMap must run after
 * construction and before any call that reads tiles or pixelWidth. In gameMode 602, scrolling to
 * tile column 2981 jumps back to one of two columns and clears visited.
 */
package com.taltavik.core;

import android.graphics.Canvas;

import com.taltavik.platform.AssetLoader;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.Log;
import com.taltavik.platform.NativeBridge;
import com.taltavik.screens.Checkpoint;
import com.taltavik.screens.LevelDecoration;
import com.taltavik.screens.LevelScreen;
import com.taltavik.screens.Pickup;
import com.taltavik.screens.FinishFlag;
import com.taltavik.screens.Spring;
import com.taltavik.screens.StarPickup;
import com.taltavik.screens.Tile;
import com.taltavik.screens.TileImages;
import com.taltavik.screens.TrophyPickup;
import com.taltavik.screens.Turret;

public class TileMap 
{
	public short[][] tiles;
	public static boolean[][] visited;

	public int scrollX;
	public int scrollY;

	public static int mapWidth;
	public static int mapHeight;
	
	public static int tileSize;
	public static int halfTile;
	public int pixelWidth;
	public int pixelHeight;
	
	LevelScreen game; 
	Tile tileInfo;

	public TileMap(LevelScreen game, int width, int height)
	{
		this.game = game;
		mapWidth = width;
		mapHeight = height;
		visited = new boolean[mapHeight][mapWidth];
		
		// Tile size follows screen height: 36 px at 360, 12 at 160, and 64 otherwise.
		if( ScreenConfig.screenHeight == 360 )
		{
			tileSize = 36;
		}
		else if( ScreenConfig.screenHeight == 160 )
		{
			tileSize = 12;
		}
		else
		{
			tileSize = 64;
		}
		halfTile = tileSize / 2;
		tileInfo = new Tile();
	}

	public boolean loadMap(String fileName)
	{
		Log.print("Loading Map: " + fileName);		
		tiles = AssetLoader.loadShortGrid(fileName, mapWidth, mapHeight);
		scrollX = 0;
		scrollY = 0;
		pixelWidth = mapWidth * tileSize;
		pixelHeight = mapHeight * tileSize;
		
		return true;
	}

	public void scroll(float xOffset, float yOffset)
	{
		int yOff = (int) yOffset;
		scrollX += (int) xOffset;
		// Clamps scroll to the range from 0 to pixel size minus screen size on each axis, which
		// holds when the map is at least as large as the screen.
		if (scrollX < 0)
		{
			scrollX = 0;
		}
		else if (scrollX > pixelWidth - ScreenConfig.screenWidth)
		{
			scrollX = pixelWidth - ScreenConfig.screenWidth;
		}
		scrollY += yOff;
		if (scrollY > pixelHeight - ScreenConfig.screenHeight)
		{
			scrollY = pixelHeight - ScreenConfig.screenHeight;
		}
		else if (scrollY < 0)
			scrollY = 0;
		
		
		// tileSize*2981 is the pixel x of tile column 2981.
		if (LevelScreen.gameMode == 602 && scrollX >= tileSize*2981)
		{
			resetScroll();
		}
	}

	public void draw(Canvas g, int width, int height)
	{
		// Extends the drawn area a quarter screen below the viewport, so objects there spawn
		// before they come into view.
		height += ScreenConfig.screenHeight/4;
		int col = scrollX / tileSize;
		// startX is the negated offset into the first column; for example scrollX 100 and tileSize
		// 64 give col 1 and startX −36, and endX adds a tile to cover the partly shown last
		// column.
		int startX = scrollX % tileSize * -1;
		int endX = startX + width
				+ (startX==0 ? 0:tileSize);
		int row = scrollY / tileSize;
		int startY = scrollY % tileSize * -1;
		int endY = height + startY
				+ (startY!=0 ? tileSize:0);

		while (startY < endY)
		{
			col = scrollX / tileSize;
			for (int i = startX; i < endX; i += tileSize)
			{
				// Stops the whole draw once rows run past the bottom of the map.
				if (row >= mapHeight) return;
				// Visited cells draw nothing, but col still advances in the else branch to stay in
				// step with i.
				if (!visited[row][col])
				{					
					// Matches the cell against ids 1 to 588; 0 or any other id draws nothing.
					for (int j = 1; j <= 588; j++)
					{					
						if (tiles[row][col] == j)
						{
							// Ids 433, 434 and 420 spawn objects at the cell's screen position
							// before the hidden check runs.
							if (j == 433)
							{								
								GameState.objects.add(new Pickup(i, startY, game));
								visited[row][col] = true;		
								break;
							}
							else if (j == 434)
							{		
								GameState.objects.add(new FinishFlag(i, startY, game));
								visited[row][col] = true;									
								break;
							}
							else if(j == 420)
							{
								GameState.objects.add(new Checkpoint(i, startY, game));
								visited[row][col] = true;									
								break;
							}
							
							if (Tile.isHidden(j))
							{
								// Hidden ids draw the image chosen by findTileIndex from this id
								// and the id in the row below, then fall through to the plain draw
								// of their own image as well.
								GameBitmap.draw(g, TileImages.tileImages[Tile.findTileIndex((short) j, tiles[row + 1][col]) - 1],
										i, startY);
							}
							else if (j == 448)
							{								
								GameState.objects.add(new StarPickup(i, startY, game));
								visited[row][col] = true;
								break;
							}
							else if (j == 461)
							{								
								GameState.objects.add(new Spring(i, startY, game));
								visited[row][col] = true;
								break;
							}
							else if (j == 462)
							{								
								GameState.objects.add(new TrophyPickup(i, startY, game));
								visited[row][col] = true;
								break;
							}
							else if(j == 447)
							{
								GameState.objects.add(new Turret(i, startY, game));
								visited[row][col] = true;
								break;
							}
							else if(MathUtils.containsShort(Tile.decorationTileIds, j))
							{
								GameState.objects.add(new LevelDecoration(i, startY, j, game));
								visited[row][col] = true;
								break;
							}
							
							// Images are indexed from 0 while ids start at 1. Ordinary tiles are
							// not marked visited, so they are drawn every frame.
							GameBitmap.draw(g, TileImages.tileImages[j-1],
									i, startY);
							break;
						}
					}
					col++;
				}
				else col++;
				
			}
			row++;
			startY += tileSize;
		}
	}

	/**
	 * Searches only the visible window plus a margin and returns the screen position of the first
	 * match, or null. Row and column are clamped to the last map row and column.
	 */
	public Point findTile(int ID)
	{
		// The search window extends one extra tile right and down past the screen, plus the partly
		// shown tile.
		int col = scrollX / tileSize;
		int startX = scrollX % tileSize * -1;
		int endX = (ScreenConfig.screenWidth + startX) + tileSize
				+ (startX==0 ? 0:tileSize);
		int row = scrollY / tileSize;
		int startY = scrollY % tileSize * -1;
		int endY = ScreenConfig.screenHeight + startY + tileSize
				+ (startY!=0 ? tileSize:0);

		while (startY < endY)
		{
			col = scrollX / tileSize;
			for (int i = startX; i < endX; i += tileSize)
			{
				if (tiles[row][col] == ID)
				{		
					return new Point(i, startY);
				}
				else
				{
					col++;
					if (col >= mapWidth)
					{
						// Past the edge, col and row stick at the last index, so the last column
						// and row are checked again rather than read out of range.
						col = mapWidth - 1;
					}
				}
			}
			row++;
			if (row >= mapHeight)
			{
				row = mapHeight - 1;
			}
			startY += tileSize;
		}

		return null;
	}

	/**
	 * Row-major scan of the whole map; unlike findTile it returns world pixel coordinates, with no
	 * scroll subtracted.
	 */
	public Point findTileFirst(int ID)
	{
		for (int row = 0; row < mapHeight; row++)
		{
			for (int col = 0; col < mapWidth; col++)
			{
				if (tiles[row][col] == ID)
				{
					int x = col * tileSize;
					int y = row * tileSize;
					return new Point(x, y);
				}
			}
		}

		return null;
	}
	
	/**
	 * Returns distinct ids that are not in specialTileIds, in first-seen order. The array grows
	 * by one for each new id.
	 */
	public int[] collectTileIds()
	{
		int[] list = new int[0];
		boolean found;
		int count = 0;
		for (int row = 0; row < mapHeight; row++)
		{
			for (int col = 0; col < mapWidth; col++)
			{
				// If the tile is a special tile skip it
				if (MathUtils.containsShort(Tile.specialTileIds, tiles[row][col])) continue;
				found = false;
				for (int j = 0; j < list.length; j++)
				{
					if (list[j] == tiles[row][col])
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					// Each new id copies the list into an array one longer, so count always equals
					// the new last index.
					list = MathUtils.growArray(list, 1);
					list[count++] = tiles[row][col];
				}
			}
		}

		return list;
	}
	
	/**
	 * Counts matching cells over the whole map, ignoring scroll.
	 */
	public int countTiles(int ID)
	{
		int count = 0;
		for (int row = 0; row < mapHeight; row++)
		{
			for (int col = 0; col < mapWidth; col++)
			{
				count = (tiles[row][col] == ID) ? 
						count + 1 : count;
			}
		}

		return count;
	}
	
	/**
	 * Counterpart of collectTileIds: returns distinct ids that are in specialTileIds only.
	 */
	public int[] collectSpecialTileIds()
	{
		int[] list = new int[0];
		boolean found;
		int count = 0;
		for (int row = 0; row < mapHeight; row++)
		{
			for (int col = 0; col < mapWidth; col++)
			{				
				// If the tile is not a special tile skip it
				if (!MathUtils.containsShort(Tile.specialTileIds, tiles[row][col])) continue;
				found = false;
				for (int j = 0; j < list.length; j++)
				{
					if (list[j] == tiles[row][col])
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					list = MathUtils.growArray(list, 1);
					list[count++] = tiles[row][col];
				}
			}
		}

		return list;
	}

	/**
	 * x and y are screen coordinates. The shared tileInfo is refilled and returned on every hit,
	 * so a caller must copy it before the next call; id 0 gives null. For example x 50, scrollX
	 * 100 and tileSize 64 give world x 150, column 2, and position.x 128 − 100 = 28.
	 */
	public Tile getTileAt(int x, int y)
	{
		Tile response = null;
		if (y < 0 || x < 0 || y >= pixelHeight-scrollY || x >= pixelWidth-scrollX) return response;
		x += scrollX; y += scrollY;
		if (tiles[y / tileSize][x / tileSize] != 0)
		{
			tileInfo.typeId = tiles[y / tileSize][x / tileSize];
			tileInfo.position.x = (x / tileSize) * tileSize - scrollX;
			tileInfo.position.y = (y / tileSize) * tileSize - scrollY;
			response = tileInfo;
		}
			
		return response;
	}
	
	/**
	 * Clearing the flags lets draw spawn every object again as its cell comes into view.
	 */
	public void resetVisited()
	{
		for (int row = 0; row < mapHeight; row++)
		{
			for (int col = 0; col < mapWidth; col++)
			{
				visited[row][col] = false;				
			}
		}	
		
	}
	
	public void deallocate()
	{
		Log.print("Deallocating tile map");
		// visited is static, so this clears it for every instance.
		visited = null;
		tiles = null;
		tileInfo = null;
		game = null; 
		
	}
		
	private void resetScroll()
	{
		resetVisited();
		GameState.respawning = true;

		// A result of 0 jumps to column 757, 1 jumps to column 1493, and any other value leaves
		// scrollX unchanged; scrollY is not touched.
		int random = NativeBridge.nextRandom(2);
		switch (random)
        {
            case 0:					
            	scrollX = tileSize * 757;
                break;
            case 1:						
            	scrollX = tileSize * 1493;
                break;
            default:
                break;
        }				
	}	
	
	public Tile getTileAtPosition(float x, float y)
	{
		// Casting truncates toward zero, so −0.5 becomes 0 and passes the bounds check.
		return getTileAt((int)x, (int)y);
	}
}
