import javax.microedition.lcdui.Graphics;

/** Draws the track's objects, which have one sprite for each of their sizes from far to near. */
public final class Icons {
   /**
    * Draws the one of frames sprites from sprite on that suits the depth, standing on x and y,
    * flags 512 mirrored; returns which one it drew.
    */
   public static int drawSprite(Graphics g, int x, int y, int sprite, int flags, int frames, int depth) {
      int far = HudRenderer.terrainY[GameScreen.viewHeight - 1];
      // With 4 frames and far at 100, depth 50 gives 4 - 1 - 2 = 1. Depth 0 gives the nearest
      // frame. far must not be 0.
      int frame = frames - 1 - depth * frames / far;
      if (frame < 0) {
         frame = 0;
      }

      if (frame > frames - 1) {
         frame = frames - 1;
      }

      TextMetrics.drawSprite(g, x, y, sprite + frame, flags, Graphics.BOTTOM | Graphics.HCENTER);
      return frame;
   }
}
