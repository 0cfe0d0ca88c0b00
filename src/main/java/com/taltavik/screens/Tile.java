/*
 * Sorts map tiles into kinds by their numeric type id. initTables must run before any check: it
 * fills one static id table per tile kind and then loads byte data for every slope id into
 * tileMapData, whose index i belongs to slopeTileIds[i]. Each check tests a Tile's typeId, or a
 * raw id, against one table. It does this by a linear scan, by the binary search in isSlope, or
 * through MathUtils.containsSorted. releaseTables sets the tables it names to null, and
 * findTileIndex is separate arithmetic that maps an id and the tile below it to a graphic index.
 */
package com.taltavik.screens;

import com.taltavik.core.MathUtils;
import com.taltavik.core.Point;
import com.taltavik.platform.AssetLoader;
import com.taltavik.platform.Log;

/**
 * An instance holds only a type id and a position; all classification data is static and shared by
 * every instance and every caller.
 */
public class Tile 
{

	/**
	 * The id that every check compares. It stays 0 until set, and 0 appears in none of the tables,
	 * so a freshly built Tile fails every membership check.
	 */
	public int typeId;
	public Point position;
	/**
	 * Entry i holds the data for slopeTileIds[i]. Many entries refer to the same array object, so
	 * a write through one index is seen through every index that shares it.
	 */
	public static byte[][] tileMapData;
	/**
	 * An int array, unlike the short tables. Both isSlope's binary search and tileMapData's
	 * indexing rely on its ascending order and on each id's position, so inserting an id shifts
	 * every later tileMapData index.
	 */
	public static int[] slopeTileIds;

	/**
	 * Holds 23 of the 30 ids in specialTileIds and no others.
	 */
	public static short[] decorationTileIds;
	public static short[] reservedTileIds;
	/**
	 * Public and non-final, so code outside this class can read or replace these arrays directly.
	 */
	public static short[] platformTileIds, ladderTileIds, solidTileIds, specialTileIds;
	/**
	 * Several of these tables are subsets of others. Every solid id is a grass id, every top and
	 * sensor id is an ice id, every switch id is a sticky id and every empty id is a conveyor id,
	 * while the wall ids are exactly the pit ids plus the vine ids.
	 */
	private static short[] topTileIds, climbTileIds, deathTileIds, bounceTileIds,
	spikeTileIds, waterTileIds, ceilingTileIds, doorTileIds, grassTileIds,
	iceTileIds, stickyTileIds, conveyorTileIds, hiddenTileIds, coinTileIds, emptyTileIds,
	movingTileIds, hazardTileIds, wallTileIds, pitTileIds,
	cornerTileIds, switchTileIds, sensorTileIds, vineTileIds;
	
	/**
	 * Only position gets an object here; typeId keeps Java's default of 0.
	 */
	public Tile()
	{
		position = new Point(0, 0);
	}

	/**
	 * Must be called before any check. It assigns each table and builds tileMapData last, because
	 * that array's size comes from slopeTileIds.length. Calling it again replaces the tables it
	 * assigns with new arrays and calls AssetLoader.loadBytes again for each file.
	 */
	public static void initTables()
	{
		Log.print("Initializing tile arrays");

		// Listed in ascending order, like every table handed to MathUtils.containsSorted. The 492
		// + n terms are constant ints small enough for a short, for example 492 + 2 = 494.
		platformTileIds = new short[] { 4, 5, 9, 10, 18, 19, 23, 24, 32, 33,
				37, 38, 46, 47, 51, 52, 60, 61, 65, 66, 74, 75, 79, 80, 88, 89,
				93, 94, 102, 103, 107, 108, 116, 117, 121, 122, 130, 131, 135,
				136, 144, 145, 149, 150, 158, 159, 163, 164, 172, 173, 177, 178,
				198, 201, 204, 207, 226, 229, 232, 235, 254, 257, 260, 263, 282,
				285, 288, 291, 310, 313, 316, 319, 338, 341, 344, 347, 366, 369,
				372, 375, 394, 397, 400, 403, 422, 425, 428, 431, 492 + 2, 492 + 3, 492 + 7, 492 + 8, 492 + 16,
				492 + 17, 492 + 21, 492 + 22, 492 + 30, 492 + 31, 492 + 35, 492 + 36, 492 + 44, 492 + 45, 492 + 49,
				492 + 50, 492 + 70, 492 + 73, 492 + 76, 492 + 79};

		// Ascending from 184 to 571, with ten ids in each block of 28. The first block starts at
		// 492 - 308 = 184 and the second at 492 - 280 = 212.
		hiddenTileIds =  new short[]{
				492 - 308, 492 - 303, 492 - 294, 492 - 293, 492 - 291, 492 - 290, 492 - 289, 492 - 288, 492 - 286, 492 - 285,
				492 - 280, 492 - 275, 492 - 266, 492 - 265, 492 - 263, 492 - 262, 492 - 261, 492 - 260, 492 - 258, 492 - 257,
				492 - 252, 492 - 247, 492 - 238, 492 - 237, 492 - 235, 492 - 234, 492 - 233, 492 - 232, 492 - 230, 492 - 229,
				492 - 224, 492 - 219, 492 - 210, 492 - 209, 492 - 207, 492 - 206, 492 - 205, 492 - 204, 492 - 202, 492 - 201,
				492 - 196, 492 - 191, 492 - 182, 492 - 181, 492 - 179, 492 - 178, 492 - 177, 492 - 176, 492 - 174, 492 - 173,
				492 - 168, 492 - 163, 492 - 154, 492 - 153, 492 - 151, 492 - 150, 492 - 149, 492 - 148, 492 - 146, 492 - 145,
				492 - 140, 492 - 135, 492 - 126, 492 - 125, 492 - 123, 492 - 122, 492 - 121, 492 - 120, 492 - 118, 492 - 117,
				492 - 112, 492 - 107, 492 - 98, 492 - 97, 492 - 95, 492 - 94, 492 - 93, 492 - 92, 492 - 90, 492 - 89,
				492 - 84, 492 - 79, 492 - 70, 492 - 69, 492 - 67, 492 - 66, 492 - 65, 492 - 64, 492 - 62, 492 - 61,
				492 + 56, 492 + 61, 492 + 70, 492 + 71, 492 + 73, 492 + 74, 492 + 75, 492 + 76, 492 + 78, 492 + 79
		};
		
		// Each id here is also a slope id, so a tile that is climbable also passes isSlope.
		climbTileIds = new short[] { 3, 7, 8, 17, 21, 22, 31, 35, 36, 45, 49, 50, 59, 63, 64, 73, 77, 78,
				87, 91, 92, 101, 105, 106, 115, 119, 120, 129, 133, 134, 143, 147, 148, 157, 161, 162,
				171, 175, 176, 183, 184, 185, 186, 203, 205, 206, 208, 211, 212, 213, 214, 231, 233,
				234, 236, 239, 240, 241, 242, 259, 261, 262, 264, 267, 268, 269, 270, 287, 289, 290,
				292, 295, 296, 297, 298, 315, 317, 318, 320, 323, 324, 325, 326, 343, 345, 346, 348,
				351, 352, 353, 354, 371, 373, 374, 376, 379, 380, 381, 382, 399, 401, 402, 404, 407,
				408, 409, 410, 427, 429, 430, 432, 493, 497, 498, 507, 511, 512, 521, 525, 526, 535,
				539, 540, 547, 548, 549, 550, 567, 569, 570, 572
		};

		// Each id here is also a slope id. Within a row of 14, climb ids take positions such as 3,
		// 7 and 8, and death ids take 6, 11 and 12.
		deathTileIds = new short[] { 6, 11, 12, 20, 25, 26, 34, 39, 40, 48, 53, 54, 62, 67, 68, 76, 81, 82,
				90, 95, 96, 104, 109, 110, 118, 123, 124, 132, 137, 138, 146, 151, 152, 160, 165, 166,
				174, 179, 180, 187, 188, 189, 190, 197, 199, 200, 202, 215, 216, 217, 218, 225, 227,
				228, 230, 243, 244, 245, 246, 253, 255, 256, 258, 271, 272, 273, 274, 281, 283, 284,
				286, 299, 300, 301, 302, 309, 311, 312, 314, 327, 328, 329, 330, 337, 339, 340, 342,
				355, 356, 357, 358, 365, 367, 368, 370, 383, 384, 385, 386, 393, 395, 396, 398, 411,
				412, 413, 414, 421, 423, 424, 426, 496, 501, 502, 510, 515, 516, 524, 529, 530, 538,
				543, 544, 551, 552, 553, 554, 561, 563, 564, 566
		};
		ladderTileIds = new short[] { 2, 13, 14, 16, 27, 28, 30, 41, 42, 44, 55, 58, 69, 70, 72, 83, 84, 86,
				97, 98, 100, 111, 112, 114, 125, 126, 128, 139, 140, 142, 153, 154, 156, 167, 168, 170,
				181, 182, 335, 336, 363, 364, 391, 392, 492, 504, 506, 517, 518, 520, 534, 545, 546,
				573, 574
		};

		// Pairs of ids that repeat every 14, from 5 and 6 up to 173 and 174, then continue from
		// 495.
		bounceTileIds = new short[] { 5, 6, 19, 20, 33, 34, 47, 48, 61, 62, 75, 76, 89, 90, 103, 104, 117,
				118, 131, 132, 145, 146, 159, 160, 173, 174, 495, 496, 509, 510, 523, 524, 537, 538
		};
		// 492 - 482 = 10, so the table starts with 10, 11 and 12 and then repeats a triple every
		// 14 ids.
		spikeTileIds = new short[] { 492 - 482, 492 - 481, 492 - 480, 492 - 468, 492 - 467, 492 - 466, 492 - 454, 492 - 453, 492 - 452,
				492 - 440, 492 - 439, 492 - 438, 492 - 426, 492 - 425, 492 - 424, 492 - 412, 492 - 411, 492 - 410,
				492 - 398, 492 - 397, 492 - 396, 492 - 384, 492 - 383, 492 - 382, 492 - 370, 492 - 369, 492 - 368,
				492 - 356, 492 - 355, 492 - 354, 492 - 342, 492 - 341, 492 - 340, 492 - 328, 492 - 327, 492 - 326,
				492 - 314, 492 - 313, 492 - 312, 492 + 8, 492 + 9, 492 + 10, 492 + 22, 492 + 23, 492 + 24,
				492 + 36, 492 + 37, 492 + 38, 492 + 50, 492 + 51, 492 + 52
		};
		waterTileIds =  new short[] { 492 - 485, 492 - 484, 492 - 483, 492 - 471, 492 - 470, 492 - 469, 492 - 457, 492 - 456, 492 - 455,
				492 - 443, 492 - 442, 492 - 441, 492 - 429, 492 - 428, 492 - 427, 492 - 415, 492 - 414, 492 - 413,
				492 - 401, 492 - 400, 492 - 399, 492 - 387, 492 - 386, 492 - 385, 492 - 373, 492 - 372, 492 - 371,
				492 - 359, 492 - 358, 492 - 357, 492 - 345, 492 - 344, 492 - 343, 492 - 331, 492 - 330, 492 - 329,
				492 - 317, 492 - 316, 492 - 315, 492 + 5, 492 + 6, 492 + 7, 492 + 19, 492 + 20, 492 + 21,
				492 + 33, 492 + 34, 492 + 35, 492 + 47, 492 + 48, 492 + 49
		};
		// Pairs that repeat every 14 ids, as bounceTileIds does, but two ids lower: 3 and 4
		// against 5 and 6.
		ceilingTileIds = new short[] { 3, 4, 17, 18, 31, 32, 45, 46, 59, 60, 73, 74, 87, 88, 101, 102, 115,
				116, 129, 130, 143, 144, 157, 158, 171, 172, 493, 494, 507, 508, 521, 522, 535, 536
		};

		// Triples that repeat every 28 ids from 191 to 417, plus 555 to 557.
		doorTileIds = new short[] { 191, 192, 193, 219, 220, 221, 247, 248, 249, 275, 276, 277, 303, 304,
				305, 331, 332, 333, 359, 360, 361, 387, 388, 389, 415, 416, 417, 555, 556, 557
		};

		// Four ids per block of 28. The first block, 183 to 186, consists of the slope ids whose
		// data initTables loads from tile183.map to tile186.map.
		grassTileIds = new short[] { 492 - 309, 492 - 308, 492 - 307, 492 - 306, 492 - 281, 492 - 280,
				492 - 279, 492 - 278, 492 - 253, 492 - 252, 492 - 251, 492 - 250, 492 - 225, 492 - 224,
				492 - 223, 492 - 222, 492 - 197, 492 - 196, 492 - 195, 492 - 194, 492 - 169, 492 - 168,
				492 - 167, 492 - 166, 492 - 141, 492 - 140, 492 - 139, 492 - 138, 492 - 113, 492 - 112,
				492 - 111, 492 - 110, 492 - 85, 492 - 84, 492 - 83, 492 - 82,
				492 + 55, 492 + 56, 492 + 57, 492 + 58
		};

		// Four ids per block of 28, directly after the grass ids: 187 to 190 in the first block.
		iceTileIds = new short[] { 492 - 305, 492 - 304, 492 - 303, 492 - 302, 492 - 277, 492 - 276,
				492 - 275, 492 - 274, 492 - 249, 492 - 248, 492 - 247, 492 - 246, 492 - 221, 492 - 220,
				492 - 219, 492 - 218, 492 - 193, 492 - 192, 492 - 191, 492 - 190, 492 - 165, 492 - 164,
				492 - 163, 492 - 162, 492 - 137, 492 - 136, 492 - 135, 492 - 134, 492 - 109, 492 - 108,
				492 - 107, 492 - 106, 492 - 81, 492 - 80, 492 - 79, 492 - 78,
				492 + 59, 492 + 60, 492 + 61, 492 + 62
		};
		
		// Starts at 492 - 295 = 197. These are the ids whose slope data is loaded from
		// tile197.map, tile199.map, tile200.map and tile202.map.
		stickyTileIds = new short[] { 492 - 295, 492 - 293, 492 - 292, 492 - 290, 492 - 267, 492 - 265,
				492 - 264, 492 - 262, 492 - 239, 492 - 237, 492 - 236, 492 - 234,
				492 - 211, 492 - 209, 492 - 208, 492 - 206, 492 - 183, 492 - 181,
				492 - 180, 492 - 178, 492 - 155, 492 - 153, 492 - 152, 492 - 150,
				492 - 127, 492 - 125, 492 - 124, 492 - 122, 492 - 99, 492 - 97,
				492 - 96, 492 - 94, 492 - 71, 492 - 69, 492 - 68, 492 - 66,
				492 + 69, 492 + 71, 492 + 72, 492 + 74
		};

		// Starts at 492 - 289 = 203, which matches the loaded files tile203.map to tile208.map.
		conveyorTileIds = new short[] { 492 - 289, 492 - 287, 492 - 286, 492 - 284, 492 - 261, 492 - 259,
				492 - 258, 492 - 256, 492 - 233, 492 - 231, 492 - 230, 492 - 228,
				492 - 205, 492 - 203, 492 - 202, 492 - 200, 492 - 177, 492 - 175,
				492 - 174, 492 - 172, 492 - 149, 492 - 147, 492 - 146, 492 - 144,
				492 - 121, 492 - 119, 492 - 118, 492 - 116, 492 - 93, 492 - 91,
				492 - 90, 492 - 88, 492 - 65, 492 - 63, 492 - 62, 492 - 60,
				492 + 75, 492 + 77, 492 + 78, 492 + 80
		};

		// Holds one id from each grass block, 186, 214 and so on up to 550, so every solid id is
		// also a grass id.
		solidTileIds = new short[] { 492 - 306, 492 - 278, 492 - 250, 492 - 222, 492 - 194, 492 - 166, 492 - 138,
				492 - 110, 492 - 82, 492 + 58
		};

		// Holds one id from each conveyor block: 203, 231 and so on up to 567.
		emptyTileIds = new short[] { 492 - 289, 492 - 261, 492 - 233, 492 - 205, 492 - 177, 492 - 149, 492 - 121,
				492 - 93, 492 - 65, 492 + 75
		};

		// Holds the last id of each ice block (190, 218 and so on up to 554), and isHit reads this
		// table.
		topTileIds = new short[] { 492 - 302, 492 - 274, 492 - 246, 492 - 218, 492 - 190, 492 - 162, 492 - 134,
				492 - 106, 492 - 78, 492 + 62
		};

		// Holds the first id of each sticky block, 197, 225 and so on up to 561, and isSwitch
		// reads it.
		switchTileIds = new short[] { 492 - 295, 492 - 267, 492 - 239, 492 - 211, 492 - 183, 492 - 155, 492 - 127,
				492 - 99, 492 - 71, 492 + 69
		};

		// Holds the second id of each ice block, 188, 216 and so on up to 552, and isSensor reads
		// it.
		sensorTileIds = new short[] { 492 - 304, 492 - 276, 492 - 248, 492 - 220, 492 - 192, 492 - 164, 492 - 136,
				492 - 108, 492 - 80, 492 + 60
		};

		// Hazard and moving ids both lie between 463 and 477 but share no id; 464 and 472 from
		// that range are slope ids instead.
		hazardTileIds = new short[] { 463, 465, 470, 471, 475
		};

		movingTileIds = new short[] { 466, 467, 468, 469, 473, 474, 476, 477
		};

		// Nineteen ids. 56 and 57 are adjacent, while the others are mostly 14 apart.
		coinTileIds = new short[] { 1, 15, 29, 43, 56, 57, 71, 85, 99, 113, 127, 141, 155, 169,
				491, 503, 505, 519, 533
		};

		// Exactly the pit ids plus the vine ids, with 363 in both, so isWall is true whenever
		// isPit or isVine is.
		wallTileIds = new short[] { 13, 27, 41, 69, 83, 97, 111, 125, 139, 153, 167, 181, 194, 195, 209, 223,
				237, 251, 265, 278, 279, 293, 307, 321, 335, 349, 363, 377, 391, 405, 517, 531, 545, 559, 573, 587
		};

		// Every pit id also appears in wallTileIds.
		pitTileIds = new short[] { 13, 27, 41, 69, 83, 97, 111, 125, 139, 153, 167, 181, 335, 363, 391, 517, 545, 573
		};

		// Every vine id also appears in wallTileIds.
		vineTileIds = new short[] { 194, 195, 209, 223, 237, 251, 265, 278, 279, 293, 307, 321, 349, 363,
				377, 405, 531, 559, 587
		};

		cornerTileIds = new short[] { 14, 28, 42, 70, 84, 98, 112, 126, 140, 154, 168, 182, 196, 210, 222, 224,
				238, 250, 252, 266, 280, 294, 308, 322, 336, 350, 364, 378, 392, 406, 518, 532, 546, 560, 574, 588
		};

		// Not in ascending order. It is only read by isSpecial and isEmpty, which scan it
		// linearly, so order does not matter there.
		specialTileIds = new short[] { 446, 443, 453, 436, 441, 447, 455, 438, 435, 452, 442, 460, 434, 420,
				445, 457, 454, 444, 459, 437, 448, 439, 433, 451, 450, 461, 440, 449, 462, 456 };

		// Lacks seven of the special ids: 420, 433, 434, 447, 448, 461 and 462.
		decorationTileIds = new short[] { 446, 443, 453, 436, 441, 455, 438, 435, 452, 442, 460, 445, 457, 454,
				444, 459, 437, 439, 451, 450, 440, 449, 456
		};

		// sorted, searched by isSlope
		slopeTileIds = new int[]
				{3, 6, 7, 8, 11, 12, 17, 20, 21, 22, 25, 26, 31, 34, 35, 36, 39, 40, 45, 48, 49, 50, 53, 54, 59,
					62, 63, 64, 67, 68, 73, 76, 77, 78, 81, 82, 87, 90, 91, 92, 95, 96, 101, 104, 105, 106, 109, 110, 115,
					118, 119, 120, 123, 124, 129, 132, 133, 134, 137, 138, 143, 146, 147, 148, 151, 152, 157, 160, 161, 162,
					165, 166, 171, 174, 175, 176, 179, 180, 183, 184, 185, 186, 187, 188, 189, 190, 197, 199, 200, 202, 203,
					205, 206, 208, 211, 212, 213, 214, 215, 216, 217, 218, 225, 227, 228, 230, 231, 233, 234, 236, 239, 240,
					241, 242, 243, 244, 245, 246, 253, 255, 256, 258, 259, 261, 262, 264, 267, 268, 269, 270, 271, 272, 273,
					274, 281, 283, 284, 286, 287, 289, 290, 292, 295, 296, 297, 298, 299, 300, 301, 302, 309, 311, 312, 314,
					315, 317, 318, 320, 323, 324, 325, 326, 327, 328, 329, 330, 337, 339, 340, 342, 343, 345, 346, 348, 351,
					352, 353, 354, 355, 356, 357, 358, 365, 367, 368, 370, 371, 373, 374, 376, 379, 380, 381, 382, 383, 384,
					385, 386, 393, 395, 396, 398, 399, 401, 402, 404, 407, 408, 409, 410, 411, 412, 413, 414, 421, 423, 424,
					426, 427, 429, 430, 432, 464, 472, 493, 496, 497, 498, 501, 502, 507, 510, 511, 512, 515, 516, 521, 524,
					525, 526, 529, 530, 535, 538, 539, 540, 543, 544, 547, 548, 549, 550, 551, 552, 553, 554, 561, 563, 564,
					566, 567, 569, 570, 572
				};

			// With the ids listed above, the logged length is 264.
			Log.print("slope tiles length: " + slopeTileIds.length);
			
			// One slot per slope id, indices 0 to 263, and the statements below assign every one
			// of them. An index that was left out would stay null.
			tileMapData = new byte[slopeTileIds.length][];
			
			// Each loaded file is named by the slope id at that index: indices 0 to 5 hold ids 3,
			// 6, 7, 8, 11 and 12.
			tileMapData[0] = AssetLoader.loadBytes("/Maps/tile3.map");
			tileMapData[1] = AssetLoader.loadBytes("/Maps/tile6.map");
			tileMapData[2] = AssetLoader.loadBytes("/Maps/tile7.map");
			tileMapData[3] = AssetLoader.loadBytes("/Maps/tile8.map");
			tileMapData[4] = AssetLoader.loadBytes("/Maps/tile11.map");
			tileMapData[5] = AssetLoader.loadBytes("/Maps/tile12.map");
			
			// Index 6 holds id 17 = 3 + 14 and index 12 holds id 31 = 3 + 28, so both reuse the
			// tile3 array. Indices 224 to 247, which start at id 493 = 3 + 490, follow the same
			// pattern of six bases with a step of 6.
			tileMapData[6] = tileMapData[0];
			tileMapData[12] = tileMapData[0];
			tileMapData[18] = tileMapData[0];
			tileMapData[24] = tileMapData[0];
			tileMapData[30] = tileMapData[0];
			tileMapData[36] = tileMapData[0];
			tileMapData[42] = tileMapData[0];
			tileMapData[48] = tileMapData[0];
			tileMapData[54] = tileMapData[0];
			tileMapData[60] = tileMapData[0];
			tileMapData[66] = tileMapData[0];
			tileMapData[72] = tileMapData[0];
			tileMapData[224] = tileMapData[0];
			tileMapData[230] = tileMapData[0];
			tileMapData[236] = tileMapData[0];
			tileMapData[242] = tileMapData[0];
			
			// The same stride of 6 from index 1 shares the tile6 array, for example index 7, which
			// holds id 20 = 6 + 14.
			tileMapData[7] = tileMapData[1];
			tileMapData[13] = tileMapData[1];
			tileMapData[19] = tileMapData[1];
			tileMapData[25] = tileMapData[1];
			tileMapData[31] = tileMapData[1];
			tileMapData[37] = tileMapData[1];
			tileMapData[43] = tileMapData[1];
			tileMapData[49] = tileMapData[1];
			tileMapData[55] = tileMapData[1];
			tileMapData[61] = tileMapData[1];
			tileMapData[67] = tileMapData[1];
			tileMapData[73] = tileMapData[1];
			tileMapData[225] = tileMapData[1];
			tileMapData[231] = tileMapData[1];
			tileMapData[237] = tileMapData[1];
			tileMapData[243] = tileMapData[1];
			
			tileMapData[8] = tileMapData[2];
			tileMapData[14] = tileMapData[2];
			tileMapData[20] = tileMapData[2];
			tileMapData[26] = tileMapData[2];
			tileMapData[32] = tileMapData[2];
			tileMapData[38] = tileMapData[2];
			tileMapData[44] = tileMapData[2];
			tileMapData[50] = tileMapData[2];
			tileMapData[56] = tileMapData[2];
			tileMapData[62] = tileMapData[2];
			tileMapData[68] = tileMapData[2];
			tileMapData[74] = tileMapData[2];
			tileMapData[226] = tileMapData[2];
			tileMapData[232] = tileMapData[2];
			tileMapData[238] = tileMapData[2];
			tileMapData[244] = tileMapData[2];
		
			tileMapData[9] = tileMapData[3];
			tileMapData[15] = tileMapData[3];
			tileMapData[21] = tileMapData[3];
			tileMapData[27] = tileMapData[3];
			tileMapData[33] = tileMapData[3];
			tileMapData[39] = tileMapData[3];
			tileMapData[45] = tileMapData[3];
			tileMapData[51] = tileMapData[3];
			tileMapData[57] = tileMapData[3];
			tileMapData[63] = tileMapData[3];
			tileMapData[69] = tileMapData[3];
			tileMapData[75] = tileMapData[3];
			tileMapData[227] = tileMapData[3];
			tileMapData[233] = tileMapData[3];
			tileMapData[239] = tileMapData[3];
			tileMapData[245] = tileMapData[3];
		
			tileMapData[10] = tileMapData[4];
			tileMapData[16] = tileMapData[4];
			tileMapData[22] = tileMapData[4];
			tileMapData[28] = tileMapData[4];
			tileMapData[34] = tileMapData[4];
			tileMapData[40] = tileMapData[4];
			tileMapData[46] = tileMapData[4];
			tileMapData[52] = tileMapData[4];
			tileMapData[58] = tileMapData[4];
			tileMapData[64] = tileMapData[4];
			tileMapData[70] = tileMapData[4];
			tileMapData[76] = tileMapData[4];
			tileMapData[228] = tileMapData[4];
			tileMapData[234] = tileMapData[4];
			tileMapData[240] = tileMapData[4];
			tileMapData[246] = tileMapData[4];
		
			tileMapData[11] = tileMapData[5];
			tileMapData[17] = tileMapData[5];
			tileMapData[23] = tileMapData[5];
			tileMapData[29] = tileMapData[5];
			tileMapData[35] = tileMapData[5];
			tileMapData[41] = tileMapData[5];
			tileMapData[47] = tileMapData[5];
			tileMapData[53] = tileMapData[5];
			tileMapData[59] = tileMapData[5];
			tileMapData[65] = tileMapData[5];
			tileMapData[71] = tileMapData[5];
			tileMapData[77] = tileMapData[5];
			tileMapData[229] = tileMapData[5];
			tileMapData[235] = tileMapData[5];
			tileMapData[241] = tileMapData[5];
			tileMapData[247] = tileMapData[5];
			
			// Indices 78 to 85 hold ids 183 to 190, so their file names follow the ids.
			tileMapData[78] =  AssetLoader.loadBytes("/Maps/tile183.map");
			tileMapData[79] =  AssetLoader.loadBytes("/Maps/tile184.map");
			tileMapData[80] =  AssetLoader.loadBytes("/Maps/tile185.map");
			tileMapData[81] =  AssetLoader.loadBytes("/Maps/tile186.map");
			tileMapData[82] =  AssetLoader.loadBytes("/Maps/tile187.map");
			tileMapData[83] =  AssetLoader.loadBytes("/Maps/tile188.map");
			tileMapData[84] =  AssetLoader.loadBytes("/Maps/tile189.map");
			tileMapData[85] =  AssetLoader.loadBytes("/Maps/tile190.map");

			// Index 94 holds id 211 = 183 + 28. Each step of 16 indices reaches an id 28 higher,
			// through index 206 (id 407), and index 248 holds id 547, which also reuses the
			// tile183 array.
			tileMapData[94] = tileMapData[78];
			tileMapData[110] = tileMapData[78];
			tileMapData[126] = tileMapData[78];
			tileMapData[142] = tileMapData[78];
			tileMapData[158] = tileMapData[78];
			tileMapData[174] = tileMapData[78];
			tileMapData[190] = tileMapData[78];
			tileMapData[206] = tileMapData[78];
			tileMapData[248] = tileMapData[78];

			tileMapData[95] = tileMapData[79];
			tileMapData[111] = tileMapData[79];
			tileMapData[127] = tileMapData[79];
			tileMapData[143] = tileMapData[79];
			tileMapData[159] = tileMapData[79];
			tileMapData[175] = tileMapData[79];
			tileMapData[191] = tileMapData[79];
			tileMapData[207] = tileMapData[79];
			tileMapData[249] = tileMapData[79];

			tileMapData[96] = tileMapData[80];
			tileMapData[112] = tileMapData[80];
			tileMapData[128] = tileMapData[80];
			tileMapData[144] = tileMapData[80];
			tileMapData[160] = tileMapData[80];
			tileMapData[176] = tileMapData[80];
			tileMapData[192] = tileMapData[80];
			tileMapData[208] = tileMapData[80];
			tileMapData[250] = tileMapData[80];

			tileMapData[97] = tileMapData[81];
			tileMapData[113] = tileMapData[81];
			tileMapData[129] = tileMapData[81];
			tileMapData[145] = tileMapData[81];
			tileMapData[161] = tileMapData[81];
			tileMapData[177] = tileMapData[81];
			tileMapData[193] = tileMapData[81];
			tileMapData[209] = tileMapData[81];
			tileMapData[251] = tileMapData[81];

			tileMapData[98] = tileMapData[82];
			tileMapData[114] = tileMapData[82];
			tileMapData[130] = tileMapData[82];
			tileMapData[146] = tileMapData[82];
			tileMapData[162] = tileMapData[82];
			tileMapData[178] = tileMapData[82];
			tileMapData[194] = tileMapData[82];
			tileMapData[210] = tileMapData[82];
			tileMapData[252] = tileMapData[82];

			tileMapData[99] = tileMapData[83];
			tileMapData[115] = tileMapData[83];
			tileMapData[131] = tileMapData[83];
			tileMapData[147] = tileMapData[83];
			tileMapData[163] = tileMapData[83];
			tileMapData[179] = tileMapData[83];
			tileMapData[195] = tileMapData[83];
			tileMapData[211] = tileMapData[83];
			tileMapData[253] = tileMapData[83];

			tileMapData[100] = tileMapData[84];
			tileMapData[116] = tileMapData[84];
			tileMapData[132] = tileMapData[84];
			tileMapData[148] = tileMapData[84];
			tileMapData[164] = tileMapData[84];
			tileMapData[180] = tileMapData[84];
			tileMapData[196] = tileMapData[84];
			tileMapData[212] = tileMapData[84];
			tileMapData[254] = tileMapData[84];

			tileMapData[101] = tileMapData[85];
			tileMapData[117] = tileMapData[85];
			tileMapData[133] = tileMapData[85];
			tileMapData[149] = tileMapData[85];
			tileMapData[165] = tileMapData[85];
			tileMapData[181] = tileMapData[85];
			tileMapData[197] = tileMapData[85];
			tileMapData[213] = tileMapData[85];
			tileMapData[255] = tileMapData[85];

			// Indices 86 to 93 hold ids 197, 199, 200, 202, 203, 205, 206 and 208, which match the
			// file names.
			tileMapData[86] =  AssetLoader.loadBytes("/Maps/tile197.map");
			tileMapData[87] =  AssetLoader.loadBytes("/Maps/tile199.map");
			tileMapData[88] =  AssetLoader.loadBytes("/Maps/tile200.map");
			tileMapData[89] =  AssetLoader.loadBytes("/Maps/tile202.map");
			tileMapData[90] =  AssetLoader.loadBytes("/Maps/tile203.map");
			tileMapData[91] =  AssetLoader.loadBytes("/Maps/tile205.map");
			tileMapData[92] =  AssetLoader.loadBytes("/Maps/tile206.map");
			tileMapData[93] =  AssetLoader.loadBytes("/Maps/tile208.map");

			// Index 102 holds id 225 = 197 + 28, so it shares the tile197 array. The step of 16
			// indices works as it does for the 183 group.
			tileMapData[102] = tileMapData[86];
			tileMapData[118] = tileMapData[86];
			tileMapData[134] = tileMapData[86];
			tileMapData[150] = tileMapData[86];
			tileMapData[166] = tileMapData[86];
			tileMapData[182] = tileMapData[86];
			tileMapData[198] = tileMapData[86];
			tileMapData[214] = tileMapData[86];
			tileMapData[256] = tileMapData[86];

			tileMapData[103] = tileMapData[87];
			tileMapData[119] = tileMapData[87];
			tileMapData[135] = tileMapData[87];
			tileMapData[151] = tileMapData[87];
			tileMapData[167] = tileMapData[87];
			tileMapData[183] = tileMapData[87];
			tileMapData[199] = tileMapData[87];
			tileMapData[215] = tileMapData[87];
			tileMapData[257] = tileMapData[87];

			tileMapData[104] = tileMapData[88];
			tileMapData[120] = tileMapData[88];
			tileMapData[136] = tileMapData[88];
			tileMapData[152] = tileMapData[88];
			tileMapData[168] = tileMapData[88];
			tileMapData[184] = tileMapData[88];
			tileMapData[200] = tileMapData[88];
			tileMapData[216] = tileMapData[88];
			tileMapData[258] = tileMapData[88];

			tileMapData[105] = tileMapData[89];
			tileMapData[121] = tileMapData[89];
			tileMapData[137] = tileMapData[89];
			tileMapData[153] = tileMapData[89];
			tileMapData[169] = tileMapData[89];
			tileMapData[185] = tileMapData[89];
			tileMapData[201] = tileMapData[89];
			tileMapData[217] = tileMapData[89];
			tileMapData[259] = tileMapData[89];

			tileMapData[106] = tileMapData[90];
			tileMapData[122] = tileMapData[90];
			tileMapData[138] = tileMapData[90];
			tileMapData[154] = tileMapData[90];
			tileMapData[170] = tileMapData[90];
			tileMapData[186] = tileMapData[90];
			tileMapData[202] = tileMapData[90];
			tileMapData[218] = tileMapData[90];
			tileMapData[260] = tileMapData[90];

			tileMapData[107] = tileMapData[91];
			tileMapData[123] = tileMapData[91];
			tileMapData[139] = tileMapData[91];
			tileMapData[155] = tileMapData[91];
			tileMapData[171] = tileMapData[91];
			tileMapData[187] = tileMapData[91];
			tileMapData[203] = tileMapData[91];
			tileMapData[219] = tileMapData[91];
			tileMapData[261] = tileMapData[91];

			tileMapData[108] = tileMapData[92];
			tileMapData[124] = tileMapData[92];
			tileMapData[140] = tileMapData[92];
			tileMapData[156] = tileMapData[92];
			tileMapData[172] = tileMapData[92];
			tileMapData[188] = tileMapData[92];
			tileMapData[204] = tileMapData[92];
			tileMapData[220] = tileMapData[92];
			tileMapData[262] = tileMapData[92];

			tileMapData[109] = tileMapData[93];
			tileMapData[125] = tileMapData[93];
			tileMapData[141] = tileMapData[93];
			tileMapData[157] = tileMapData[93];
			tileMapData[173] = tileMapData[93];
			tileMapData[189] = tileMapData[93];
			tileMapData[205] = tileMapData[93];
			tileMapData[221] = tileMapData[93];
			tileMapData[263] = tileMapData[93];

			// Ids 464 and 472 are the only slope ids between 432 and 493, and no other index
			// shares their arrays.
			tileMapData[222] =  AssetLoader.loadBytes("/Maps/tile464.map");
			tileMapData[223] =  AssetLoader.loadBytes("/Maps/tile472.map");
	}

	/**
	 * A null tile returns false before the table is read. Otherwise the method narrows [low, high]
	 * by halves. With 264 ids the first probe is index 131, which holds id 272, and low + high
	 * stays far below int overflow.
	 */
	public static boolean isSlope(Tile tile)
	{
		if (tile == null) return false;

		// binary search over the sorted slope ids
		int high = slopeTileIds.length - 1;
		int low = 0;
		while (low <= high)
		{
			int mid = (low + high) / 2;
			// The target is larger, so it can only lie to the right of mid.
			if (tile.typeId > slopeTileIds[mid])
			{
				low = mid + 1;
				continue;
			}
			// This is reached only when typeId is not greater, so this test means equality;
			// otherwise the search moves left.
			if (tile.typeId >= slopeTileIds[mid])
			{
				return true;
			}
			high = mid - 1;
		}

		return false;
	}

	/**
	 * tile.typeId is read before the call, so a null tile throws NullPointerException, and the
	 * same holds for every check below that takes a Tile, except isEmpty.
	 */
	public static boolean isSticky(Tile tile)
	{
		return MathUtils.containsSorted(stickyTileIds, tile.typeId);
	}

	public static boolean isConveyor(Tile tile)
	{
		return MathUtils.containsSorted(conveyorTileIds, tile.typeId);
	}

	public static boolean isPlatform(Tile tile)
	{
		return MathUtils.containsSorted(platformTileIds, tile.typeId);
	}

	/**
	 * Takes a raw id rather than a Tile, so it needs no Tile instance and cannot fail on a null
	 * tile.
	 */
	public static boolean isHidden(int tileId)
	{
		return MathUtils.containsSorted(hiddenTileIds, tileId);
	}

	/**
	 * A linear scan over ten ids that stops at the first match. Any int is accepted, and ids
	 * outside the table give false.
	 */
	public static boolean isSolid(int tileId)
	{
		boolean answer = false;

		for (int i = 0; i < solidTileIds.length; i++)
		{
			if (tileId == solidTileIds[i])
			{
				answer = true;
				break;
			}
		}

		return answer;
	}

	/**
	 * True only for the ten ids in topTileIds, each of which is also an ice id, so any tile that
	 * passes this also passes isIce.
	 */
	public static boolean isHit(Tile tile)
	{
		boolean answer = false;

		for (int i = 0; i < topTileIds.length; i++)
		{
			if (tile.typeId == topTileIds[i])
			{
				answer = true;
				break;
			}
		}

		return answer;
	}

	// maps a tile id and the row of the tile below it to the index of its
	// graphic, or -1 if the id is not one of the mapped tiles
	public static int findTileIndex(short id, short tileBelow)
	{
		// Stays -1 when id matches no offset in any of the 14 columns, whatever tileBelow is.
		int tileIndex = -1;
		// A byte is enough because row never exceeds 42, and row * 14 is promoted to int before it
		// is added.
		byte row;
		// Finds the 14-wide row that holds tileBelow. For example, tileBelow 17 gives row 1, because
		// 15 <= 17 <= 28. If tileBelow is outside 1 to 588, the loop ends with row 42, so any match
		// yields 588 plus the in-row value.
		for (row = 0; row < 42; row++)
		{
			if (tileBelow >= (row * 14) + 1 && tileBelow <= (row * 14) + 14)
			{
				break;
			}
		}

		// The result is row*14 plus one of 3, 6, 7, 8, 11 or 12. These are the same in-row
		// positions as the first six slope ids. For example, id 217 = 184 + 28 + 5 with tileBelow
		// 17 returns 14 + 6 = 20. Offsets 14 and 17, 15 and 18, 19 and 22, and 20 and 23 give the
		// same result in pairs.
		for (int column = 0; column < 14; column++)
		{
			// Each column covers 28 ids from 184 onward, so column 0 spans 184 to 207 and column
			// 13 spans 548 to 571. An id below 184 or above 571 never matches.
			if (id == (184 + (column * 28)))
			{
				// For example, id 212 is 184 + 28 with offset 0, and with tileBelow 30 (row 2,
				// since 29 <= 30 <= 42) the method returns 28 + 3 = 31.
				tileIndex = ((row * 14) + 3);
				break;
			}
			if (id == (184 + (column * 28) + 5))
			{
				tileIndex = ((row * 14) + 6);
				break;
			}
			if (id == (184 + (column * 28) + 14))
			{
				tileIndex = ((row * 14) + 11);
				break;
			}
			if (id == (184 + (column * 28) + 15))
			{
				tileIndex = ((row * 14) + 12);
				break;
			}
			if (id == (184 + (column * 28) + 17))
			{
				tileIndex = ((row * 14) + 11);
				break;
			}
			if (id == (184 + (column * 28) + 18))
			{
				tileIndex = ((row * 14) + 12);
				break;
			}
			if (id == (184 + (column * 28) + 19))
			{
				tileIndex = ((row * 14) + 7);
				break;
			}
			if (id == (184 + (column * 28) + 20))
			{
				tileIndex = ((row * 14) + 8);
				break;
			}
			if (id == (184 + (column * 28) + 22))
			{
				tileIndex = ((row * 14) + 7);
				break;
			}
			if (id == (184 + (column * 28) + 23))
			{
				tileIndex = ((row * 14) + 8);
				break;
			}
		}
		return tileIndex;
	}
	
	public static boolean isLadder(Tile tile)
	{
		// A direct lookup in ladderTileIds, which is ascending like the other containsSorted
		// tables.
		return MathUtils.containsSorted(ladderTileIds, tile.typeId);
	}

	public static boolean isClimbable(Tile tile)
	{
		// Every climb id is also a slope id, so a true result here implies isSlope is true for the
		// same tile.
		return MathUtils.containsSorted(climbTileIds, tile.typeId);
	}

	public static boolean isDeath(Tile tile)
	{
		// Every death id is also a slope id, so a tile can pass both this check and isSlope.
		return MathUtils.containsSorted(deathTileIds, tile.typeId);
	}

	public static boolean isBounce(Tile tile)
	{
		return MathUtils.containsSorted(bounceTileIds, tile.typeId);
	}

	public static boolean isSpike(Tile tile)
	{
		return MathUtils.containsSorted(spikeTileIds, tile.typeId);
	}

	public static boolean isWater(Tile tile)
	{
		return MathUtils.containsSorted(waterTileIds, tile.typeId);
	}

	public static boolean isCeiling(Tile tile)
	{
		return MathUtils.containsSorted(ceilingTileIds, tile.typeId);
	}

	public static boolean isDoor(Tile tile)
	{
		return MathUtils.containsSorted(doorTileIds, tile.typeId);
	}

	public static boolean isGrass(Tile tile)
	{
		// Every solid id is a grass id, so isSolid(tile.typeId) implies isGrass(tile).
		return MathUtils.containsSorted(grassTileIds, tile.typeId);
	}

	public static boolean isIce(Tile tile)
	{
		// Every top id and every sensor id is an ice id, so isHit and isSensor imply isIce.
		return MathUtils.containsSorted(iceTileIds, tile.typeId);
	}

	public static boolean isWall(Tile tile)
	{
		// Because the wall ids are exactly the pit and vine ids, this matches isPit(tile) ||
		// isVine(tile).
		return MathUtils.containsSorted(wallTileIds, tile.typeId);
	}

	public static boolean isVine(Tile tile)
	{
		return MathUtils.containsSorted(vineTileIds, tile.typeId);
	}

	public static boolean isPit(Tile tile)
	{
		return MathUtils.containsSorted(pitTileIds, tile.typeId);
	}

	public static boolean isHazard(Tile tile)
	{
		// A linear scan over five ids; no hazard id is also a moving id, so isHazard and isMoving
		// never both hold.
		boolean answer = false;

		for (int i = 0; i < hazardTileIds.length; i++)
		{
			if (tile.typeId == hazardTileIds[i])
			{
				answer = true;
				break;
			}
		}

		return answer;
	}

	public static boolean isMoving(Tile tile)
	{
		// A linear scan over eight ids between 466 and 477.
		boolean answer = false;

		for (int i = 0; i < movingTileIds.length; i++)
		{
			if (tile.typeId == movingTileIds[i])
			{
				answer = true;
				break;
			}
		}

		return answer;
	}

	public static boolean isSpecial(Tile tile)
	{
		// A linear scan over 30 ids that stops at the first match; the unsorted order only changes
		// how soon the loop ends.
		boolean answer = false;

		for (int i = 0; i < specialTileIds.length; i++)
		{
			if (tile.typeId == specialTileIds[i])
			{
				answer = true;
				break;
			}
		}

		return answer;
	}

	public static boolean isCoin(Tile tile)
	{
		// A linear scan over the 19 coin ids.
		boolean answer = false;

		for (int i = 0; i < coinTileIds.length; i++)
		{
			if (tile.typeId == coinTileIds[i])
			{
				answer = true;
				break;
			}
		}

		return answer;
	}

	public static boolean isSensor(Tile tile)
	{
		// A linear scan over ten ids, each of which is also an ice id.
		boolean answer = false;

		for (int i = 0; i < sensorTileIds.length; i++)
		{
			if (tile.typeId == sensorTileIds[i])
			{
				answer = true;
				break;
			}
		}

		return answer;
	}

	public static boolean isEmpty(Tile tile)
	{
		// Every id tested here (433, 434, 420, 448, 462, 447) is also in specialTileIds, so the
		// result equals tile == null || isSpecial(tile). A null tile counts as empty, unlike in
		// the other checks, which dereference tile. A new Tile has typeId 0, which is in no table,
		// so it is not empty.
		return tile == null || 
			tile.typeId == (492 - 59) ||
			tile.typeId == (492 - 58) || 
			tile.typeId == (492 - 72) ||
			tile.typeId == (492 - 44) ||
			tile.typeId == (492 - 30) ||
			tile.typeId == (492 - 45) || 
			isSpecial(tile);
	}

	/**
	 * Sets each named static table to null. pitTileIds is not among them, so isPit keeps its data.
	 * Scanning checks such as isSolid, isCoin and isHit then throw NullPointerException on the
	 * table's length, so initTables must run again before they are used.
	 */
	public static void releaseTables()
	{

		tileMapData = null;
		slopeTileIds = null;
		decorationTileIds = null;
		reservedTileIds = null;

		platformTileIds = null;
		ladderTileIds = null;
		climbTileIds = null;
		deathTileIds = null;
		bounceTileIds = null;
		spikeTileIds = null;
		waterTileIds = null;
		ceilingTileIds = null;
		doorTileIds = null;
		grassTileIds = null;
		iceTileIds = null;
		stickyTileIds = null;
		conveyorTileIds = null;
		solidTileIds = null;
		hiddenTileIds = null;
		specialTileIds = null;
		topTileIds = null;
		wallTileIds = null;
		emptyTileIds = null;
		movingTileIds = null;
		hazardTileIds = null;
		cornerTileIds = null;
		switchTileIds = null;
		sensorTileIds = null;
		vineTileIds = null;
		coinTileIds = null;

	}

	public static boolean isSwitch(Tile tile)
	{
		// A linear scan over ten ids, each of which is also a sticky id, so a switch tile also
		// passes isSticky.
		boolean answer = false;

		for (int i = 0; i < switchTileIds.length; i++)
		{
			if (tile.typeId == switchTileIds[i])
			{
				answer = true;
				break;
			}
		}

		return answer;
	}

	public static boolean hasSpecialSurface(Tile tile)
	{
		// The checks run left to right and stop at the first true one, so a sticky tile never
		// reaches isIce. A null tile throws in isSticky.
		return isSticky(tile) || isIce(tile) || isConveyor(tile) || isGrass(tile);
	}
}
