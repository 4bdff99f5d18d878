/*
 * Keeps a growable table of loaded M3G models keyed by caller-chosen integer ids, plus two image
 * resizing helpers. addModel loads a file from the fixed modelPaths list and appends it, getModel
 * and getChild find an id by linear search in the parallel ids and nodes arrays, and clear drops
 * the whole table. scaleImage stretches an image in two clipped drawing passes and makes white
 * transparent, while shrinkImage samples pixels directly using integer error terms.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

public final class ModelRegistry {
   public static ModelLoader loader;
   public static SaveStore saveStore;
   private static Node[] nodes = null;
   public static Scene sound = null;
   public static Node neetu;
   /**
    * Parallel to nodes, so ids[k] names nodes[k]; both are null before the first addModel and
    * after clear.
    */
   private static int[] ids;
   public static int screenWidth;
   public static int screenHeight;
   private static String[] modelPaths = new String[]{"/7s_Neetu.m3g", "/7s_SpaceShipOne.m3g", "/7s_OneHand.m3g", "/7s_AirBlaster.m3g", "/7s_Alien.m3g", "/7s_SpaceshipLand.m3g", "/7s_Alpha.m3g", "/7s_BigAlien.m3g", "/7s_SpaceShipB2.m3g", "/7s_SpaceShipB2E.m3g", "/7s_HandGunner.m3g", "/7s_SpaceShipB3.m3g", "/7s_Star.m3g"};

   public static final void addModel(int modelIndex, int id) {
      if(modelIndex > modelPaths.length) {
         return;
      }

      // An id already present is ignored, so the first model stored under an id is kept even if a
      // later call passes another modelIndex.
      if(ids != null) {
         for(int k = 0; k < ids.length; ++k) {
            if(ids[k] == id) {
               return;
            }
         }

         // Each new id grows both arrays by exactly one slot, copying the old contents.
         int[] newIds = new int[ids.length + 1];
         Node[] newNodes = new Node[nodes.length + 1];
         System.arraycopy(nodes, 0, newNodes, 0, ids.length);
         System.arraycopy(ids, 0, newIds, 0, ids.length);
         newIds[ids.length] = id;
         newNodes[nodes.length] = ModelLoader.load(modelPaths[modelIndex]);
         ids = newIds;
         nodes = newNodes;
      } else {
         ids = new int[1];
         nodes = new Node[1];
         ids[0] = id;
         nodes[0] = ModelLoader.load(modelPaths[modelIndex]);
      }
   }

   public static final Node getModel(int id) {
      if(ids != null) {
         for(int k = 0; k < ids.length; ++k) {
            if(ids[k] == id) {
               return nodes[k];
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * The stored node must be a Group, since any other node type makes the cast throw
    * ClassCastException; an unknown id or an empty table gives null.
    */
   public static final Node getChild(int id, int childIndex) {
      if(ids != null) {
         for(int k = 0; k < ids.length; ++k) {
            if(ids[k] == id) {
               return ((Group)nodes[k]).getChild(childIndex);
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Afterwards lookups return null and the next addModel starts a new one-slot table.
    */
   public static final void clear() {
      if(ids != null) {
         ids = null;
         nodes = null;
      }
   }

   public static Image scaleImage(Image source, int targetWidth, int targetHeight) {
      int sourceWidth = source.getWidth();
      int sourceHeight = source.getHeight();
      Image columns = Image.createImage(targetWidth, sourceHeight);
      Graphics graphics = columns.getGraphics();
      // Step per target column in 16.16 fixed point. For 100 columns into 50, stepX is 131072
      // (2.0) and posX starts at 65536 (1.0), so target column 0 shows source column 1 and column
      // 1 shows column 3.
      int stepX = (sourceWidth << 16) / targetWidth;
      int posX = stepX / 2;

      // Stretch horizontally one column at a time (16.16 fixed point)
      for(int x = 0; x < targetWidth; ++x) {
         graphics.setClip(x, 0, 1, sourceHeight);
         // The clip keeps drawing to column x, and shifting the source left by posX >> 16 lands
         // that source column there; anchor 20 is TOP | LEFT.
         graphics.drawImage(source, x - (posX >> 16), 0, 20);
         posX += stepX;
      }

      Image scaled = Image.createImage(targetWidth, targetHeight);
      Graphics scaledGraphics = scaled.getGraphics();
      int stepY = (sourceHeight << 16) / targetHeight;
      int posY = stepY / 2;

      // Then vertically one row at a time
      for(int y = 0; y < targetHeight; ++y) {
         // Rows are sampled the same way, reading from the horizontally stretched image.
         scaledGraphics.setClip(0, y, targetWidth, 1);
         scaledGraphics.drawImage(columns, 0, y - (posY >> 16), 20);
         posY += stepY;
      }

      int[] pixels = new int[targetWidth * targetHeight];
      scaled.getRGB(pixels, 0, targetWidth, 0, 0, targetWidth, targetHeight);

      // Opaque white becomes transparent
      for(int k = 0; k < pixels.length; ++k) {
         // -1 is 0xFFFFFFFF, opaque white, and 16777215 is 0x00FFFFFF, the same white with zero
         // alpha, which createRGBImage keeps because processAlpha is true.
         if(pixels[k] == -1) {
            pixels[k] = 16777215;
         }
      }

      return Image.createRGBImage(pixels, targetWidth, targetHeight, true);
   }

   public static Image shrinkImage(Image source, int targetWidth, int targetHeight) {
      int[] sourcePixels = new int[source.getHeight() * source.getWidth()];
      source.getRGB(sourcePixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
      // A zero targetWidth or targetHeight makes the divisions below throw ArithmeticException.
      int[] pixels = new int[targetWidth * targetHeight];
      // Sampling one output row advances src by exactly one source width, so rowSkip adds (height
      // / targetHeight - 1) more rows. For 100x60 into 40x20, colStep is 2, colRemainder 20 and
      // rowSkip 200, so output rows read source rows 0, 3, 6 and so on.
      int rowSkip = source.getHeight() / targetHeight * source.getWidth() - source.getWidth();
      int rowRemainder = source.getHeight() % targetHeight;
      int colStep = source.getWidth() / targetWidth;
      int colRemainder = source.getWidth() % targetWidth;
      int out = 0;
      int src = 0;
      int rowError = 0;

      // Nearest-neighbour sampling with integer error terms
      for(int y = targetHeight; y > 0; --y) {
         int colError = 0;

         for(int x = targetWidth; x > 0; --x) {
            pixels[out++] = sourcePixels[src];
            src += colStep;
            colError += colRemainder;
            // Leftover columns add an extra source pixel whenever their accumulated error reaches
            // targetWidth, so column 20 of 40 gets one every second pixel in the example.
            if(colError >= targetWidth) {
               colError -= targetWidth;
               ++src;
            }
         }

         src += rowSkip;
         rowError += rowRemainder;
         // Leftover rows from height % targetHeight build up the same way and add one extra source
         // row whenever they reach targetHeight.
         if(rowError >= targetHeight) {
            rowError -= targetHeight;
            src += source.getWidth();
         }
      }

      return Image.createRGBImage(pixels, targetWidth, targetHeight, true);
   }
}
