package dev.garneren.betterpiechartplus.core;

/**
 * A layout rectangle expressed as fractions of the available screen area (each value in {@code
 * [0,1]}). Fractional storage means a layout adapts when the game window is resized and only depends
 * on the screen dimensions, which keeps hit-testing and persistence trivially consistent.
 *
 * <p>The rectangle is resizable by the user: it has a minimum size and a bottom-right resize grip.
 */
public final class ChartLayout {

   /** Minimum size as a fraction of the screen, so a chart can never be collapsed to nothing. */
   public static final double MIN_W = 0.10;
   public static final double MIN_H = 0.10;
   /** Maximum size as a fraction of the screen, leaving a usable area on every edge. */
   public static final double MAX_W = 0.90;
   public static final double MAX_H = 0.90;

   /** Pixel size of the bottom-right resize grip hit area. */
   public static final int GRIP = 8;

   private double x;
   private double y;
   private double w;
   private double h;

   public ChartLayout() {
      this.x = 0.02;
      this.y = 0.02;
      this.w = 0.28;
      this.h = 0.34;
   }

   public ChartLayout(final double x, final double y, final double w, final double h) {
      // Clamp the size first, then the origin against the clamped size so the rect stays on-screen.
      this.w = clamp(w, MIN_W, MAX_W);
      this.h = clamp(h, MIN_H, MAX_H);
      setOrigin(x, y);
   }

   public double x() { return this.x; }

   public double y() { return this.y; }

   public double w() { return this.w; }

   public double h() { return this.h; }

   /** Moves the rect, keeping it fully on-screen. */
   public void setOrigin(final double newX, final double newY) {
      // Keeps x in [0, 1 - w]. For example, w 0.26 allows x up to 0.74.
      this.x = clamp(newX, 0, 1 - this.w);
      this.y = clamp(newY, 0, 1 - this.h);
   }

   /** Resizes the rect (keeping its top-left origin), honoring min/max and the screen bounds. */
   public void setSize(final double newW, final double newH) {
      // Bounded by the current origin, so growing never pushes the right or bottom edge past 1.
      // The origin itself is not moved.
      this.w = clamp(newW, MIN_W, Math.min(MAX_W, 1 - this.x));
      this.h = clamp(newH, MIN_H, Math.min(MAX_H, 1 - this.y));
   }

   public void reset() {
      this.w = 0.28;
      this.h = 0.34;
      setOrigin(0.02, 0.02);
   }

   /** Pixel origin x for a screen of the given width. */
   public int pixelX(final int screenW) {
      // Example: x 0.02 on a 1920-wide screen gives 38.4, which rounds to 38.
      return (int) Math.round(this.x * screenW);
   }

   /** Pixel origin y for a screen of the given height. */
   public int pixelY(final int screenH) {
      return (int) Math.round(this.y * screenH);
   }

   /** Pixel width, at least 1. */
   public int pixelW(final int screenW) {
      // At least 1, so a tiny screen still yields a drawable, hit-testable rect.
      return Math.max(1, (int) Math.round(this.w * screenW));
   }

   /** Pixel height, at least 1. */
   public int pixelH(final int screenH) {
      return Math.max(1, (int) Math.round(this.h * screenH));
   }

   /** True if the mouse position falls within this rect for the given screen size. */
   public boolean contains(final double mouseX, final double mouseY, final int screenW,
         final int screenH) {
      final int px = pixelX(screenW);
      final int py = pixelY(screenH);
      // Both edges are inclusive, so the hit area spans one pixel more than the width and height.
      return mouseX >= px && mouseX <= px + pixelW(screenW)
            && mouseY >= py && mouseY <= py + pixelH(screenH);
   }

   /** True if the mouse is over the bottom-right resize grip. */
   public boolean onGrip(final double mouseX, final double mouseY, final int screenW,
         final int screenH) {
      final int rx = pixelX(screenW) + pixelW(screenW);
      final int ry = pixelY(screenH) + pixelH(screenH);
      // A GRIP-pixel square ending at the bottom-right corner, lying inside the area that contains
      // tests.
      return mouseX >= rx - GRIP && mouseX <= rx && mouseY >= ry - GRIP && mouseY <= ry;
   }

   private static double clamp(final double v, final double lo, final double hi) {
      // Math.max and Math.min would pass NaN through, so NaN is mapped to the lower bound instead.
      if (Double.isNaN(v)) {
         return lo;
      }
      return Math.max(lo, Math.min(hi, v));
   }
}
