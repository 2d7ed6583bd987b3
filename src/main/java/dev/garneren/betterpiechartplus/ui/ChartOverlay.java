/*
 * Draws one chart section as either a pie or a legend inside a box placed by ChartLayout, and
 * sizes that box. renderPie fills a translucent black background, draws the border and a
 * breadcrumb title, then shows a status line or the pie. The pie's rectangles are rasterized once
 * and cached by snapshot path. renderLegend and applyAutoHeight use the same padding and
 * row-height formulas, so the height applyAutoHeight stores fits the legend's rows. Colors for
 * both views come from assignColors, so a node gets the same color in the pie and the legend when
 * the node order is the same.
 */
package dev.garneren.betterpiechartplus.ui;

import dev.garneren.betterpiechartplus.compat.McCompat;
import dev.garneren.betterpiechartplus.core.ChartLayout;
import dev.garneren.betterpiechartplus.core.CoordinateGuard;
import dev.garneren.betterpiechartplus.core.Labels;
import dev.garneren.betterpiechartplus.core.PieNode;
import dev.garneren.betterpiechartplus.core.PieRasterizer;
import dev.garneren.betterpiechartplus.core.PieSnapshot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Draws the pie, the legend, the section border and the resize grip.
 * Pie rasters are cached per path and rebuilt when the snapshot timestamp,
 * the diameter or the node count changes.
 */
public final class ChartOverlay {
    /**
     * Rectangles are relative to the pie's top-left corner; the stamp, diameter and count fields
     * are the keys compared before the rectangles are reused.
     */
    private record CacheEntry(List<PieRasterizer.Rect> rects, long stamp, int diameter, int count) {}

    private static final int[] PALETTE = {
            0xFF4FC3F7, 0xFFFFB74D, 0xFF81C784, 0xFFE57373, 0xFFBA68C8,
            0xFF4DB6AC, 0xFFFFF176, 0xFF90A4AE, 0xFFF06292, 0xFFAED581,
            0xFF7986CB, 0xFFA1887F, 0xFF64B5F6, 0xFFFF8A65, 0xFF9CCC65,
            0xFF26C6DA, 0xFFD4E157, 0xFFEC407A, 0xFF5C6BC0, 0xFFFFA726
    };
    private static final int TEXT = 0xFFFFFFFF;
    private static final int TEXT_DIM = 0xFFB0B0B0;
    private static final int BORDER = 0xFF303030;

    /**
     * Keyed by snapshot path and never pruned, so it gains one entry per distinct path until
     * invalidate clears it.
     */
    private final Map<String, CacheEntry> cache = new HashMap<>();

    public void renderPie(GuiGraphicsExtractor graphics, PieSnapshot snapshot,
                          ChartLayout layout, int backgroundAlpha) {
        Minecraft mc = Minecraft.getInstance();
        int screenW = McCompat.screenWidth();
        int screenH = McCompat.screenHeight();
        int x = layout.pixelX(screenW);
        int y = layout.pixelY(screenH);
        int w = layout.pixelW(screenW);
        int h = layout.pixelH(screenH);
        graphics.fill(x, y, x + w, y + h, alphaOnly(backgroundAlpha));
        drawBorder(graphics, x, y, w, h);
        Font font = mc.font;

        int lineHeight = font.lineHeight;
        // Padding scales with width, for example w=200 gives 5, and any width under 120 gives the
        // minimum of 2.
        int pad = Math.max(2, w / 40);
        int headerY = y + pad;

        // The character limit assumes about 6 pixels per character; w=200 with pad 5 allows
        // (200-10)/6 = 31 characters.
        String title = CoordinateGuard.label(prettyBreadcrumb(snapshot),
                Math.max(6, (w - 2 * pad) / 6));
        graphics.text(font, title, x + pad, headerY, TEXT, false);
        // The hook failure is checked before emptiness, so a broken profiler shows the failure
        // message instead of "Sampling...".
        if (McCompat.isBroken()) {
            graphics.text(font, "Profiler hook failed", x + pad, headerY + lineHeight + 2,
                    TEXT_DIM, false);
            graphics.text(font, "see log", x + pad, headerY + 2 * lineHeight + 2, TEXT_DIM, false);
            return;
        }
        if (snapshot.isEmpty()) {
            graphics.text(font, "Sampling...", x + pad, headerY + lineHeight + 2, TEXT_DIM, false);
            return;
        }

        int contentTop = headerY + lineHeight + pad;
        int contentH = Math.max(8, (y + h - pad) - contentTop);
        int contentW = Math.max(8, w - 2 * pad);
        // The pie is the largest square that fits; a 190x100 content area gives a diameter of 100.
        int diameter = Math.max(8, Math.min(contentW, contentH));

        List<PieNode> nodes = snapshot.nodes();
        CacheEntry entry = cache.get(snapshot.path());
        // The raster is rebuilt only when the snapshot is newer, the box was resized, or the
        // number of nodes changed; a node whose percentage changes without a new timestamp keeps
        // the old raster.
        if (entry == null
                || entry.stamp() != snapshot.timestampMillis()
                || entry.diameter() != diameter
                || entry.count() != nodes.size()) {
            double[] weights = new double[nodes.size()];
            for (int i = 0; i < nodes.size(); i++) {
                weights[i] = nodes.get(i).localPercent();
            }
            int[] colors = assignColors(nodes);
            List<PieRasterizer.Rect> rects = PieRasterizer.rasterize(weights, colors, diameter);
            entry = new CacheEntry(rects, snapshot.timestampMillis(), diameter, nodes.size());
            cache.put(snapshot.path(), entry);
        }

        // Centers the square in the content area; contentW 190 and diameter 100 give a horizontal
        // offset of 45.
        int pieX = x + pad + Math.max(0, (contentW - diameter) / 2);
        int pieY = contentTop + Math.max(0, (contentH - diameter) / 2);
        for (PieRasterizer.Rect r : entry.rects()) {
            graphics.fill(pieX + r.x(), pieY + r.y(), pieX + r.x() + r.w(), pieY + r.y() + r.h(),
                    r.argb());
        }
    }

    public void applyAutoHeight(PieSnapshot snapshot, ChartLayout layout) {
        int screenW = McCompat.screenWidth();
        int screenH = McCompat.screenHeight();
        if (screenH <= 0) {
            return;
        }
        // At least one row is reserved, so an empty snapshot still gets a non-zero height.
        int rows = Math.max(1, snapshot.nodes().size());
        int w = layout.pixelW(screenW);
        int pad = Math.max(2, w / 40);
        Font font = Minecraft.getInstance().font;
        int rowH = font.lineHeight + 1;
        // With pad 5 and a font line height of 9, rows are 10 px, so 4 nodes need 10 + 40 = 50 px.
        int needed = (2 * pad) + rows * rowH;
        // The height is stored as a fraction of the screen height, 50 / 480 is about 0.104, and
        // the width fraction is kept.
        layout.setSize(layout.w(), (double) needed / screenH);
    }

    public void renderLegend(GuiGraphicsExtractor graphics, PieSnapshot snapshot,
                             ChartLayout layout, boolean showPercentages, int backgroundAlpha) {
        Minecraft mc = Minecraft.getInstance();
        int screenW = McCompat.screenWidth();
        int screenH = McCompat.screenHeight();
        int x = layout.pixelX(screenW);
        int y = layout.pixelY(screenH);
        int w = layout.pixelW(screenW);
        int h = layout.pixelH(screenH);
        graphics.fill(x, y, x + w, y + h, alphaOnly(backgroundAlpha));
        drawBorder(graphics, x, y, w, h);
        if (snapshot.isEmpty()) {
            return;
        }

        Font font = mc.font;
        int lineHeight = font.lineHeight;
        int pad = Math.max(2, w / 40);
        int swatch = Math.max(3, lineHeight - 3);
        int rowH = lineHeight + 1;
        // h=60 with pad 5 fits (60-10)/10 = 5 rows.
        int maxRows = Math.max(1, (h - 2 * pad) / rowH);
        int textX = x + pad + swatch + 3;
        int available = (x + w - pad) - textX;
        // 36 px are reserved for the appended percentage, which is added after truncation and is
        // not counted in maxChars.
        int pctWidth = showPercentages ? 36 : 0;
        int maxChars = Math.max(3, (available - pctWidth) / 6);

        List<PieNode> nodes = snapshot.nodes();
        int shown = Math.min(nodes.size(), maxRows);
        boolean overflow = nodes.size() > maxRows;
        // The last row becomes the "+N more" line; 8 nodes with 5 rows show 4 names and "+4 more".
        // At least one node row is kept.
        if (overflow) {
            shown = Math.max(1, maxRows - 1);
        }
        int[] colors = assignColors(nodes);
        for (int i = 0; i < shown; i++) {
            PieNode node = nodes.get(i);
            int rowY = y + pad + i * rowH;
            graphics.fill(x + pad, rowY + 1, x + pad + swatch, rowY + 1 + swatch, colors[i]);
            String text = CoordinateGuard.label(Labels.pretty(node.name()), maxChars);
            if (showPercentages) {
                text = String.format("%s %.2f%%", text, node.localPercent());
            }
            graphics.text(font, text, textX, rowY, TEXT, false);
        }
        if (overflow) {
            int rowY = y + pad + shown * rowH;
            graphics.text(font, "+" + (nodes.size() - shown) + " more", textX, rowY, TEXT_DIM,
                    false);
        }
    }

    private static String prettyBreadcrumb(PieSnapshot snapshot) {
        // The dotted path becomes a breadcrumb, for example "root.tick" becomes the prettified
        // "root", then " > ", then the prettified "tick".
        String[] parts = snapshot.path().split("\\.");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(" > ");
            }
            sb.append(Labels.pretty(part));
        }
        return sb.toString();
    }

    private static int[] assignColors(List<PieNode> nodes) {
        int[] out = new int[nodes.size()];
        boolean[] used = new boolean[PALETTE.length];
        for (int i = 0; i < nodes.size(); i++) {
            // floorMod keeps a negative index in range; taken slots are skipped by linear probing
            // to the next free one.
            int idx = Math.floorMod(nodes.get(i).colorIndex(PALETTE.length), PALETTE.length);
            int step = 0;
            // After all 20 palette slots are taken, the probe goes full circle and the node reuses
            // its original color.
            while (step < PALETTE.length && used[idx]) {
                idx = (idx + 1) % PALETTE.length;
                step++;
            }
            used[idx] = true;
            out[i] = PALETTE[idx];
        }
        return out;
    }

    private static int alphaOnly(int alpha) {
        // The value is clamped to 0..255 and shifted into the alpha byte with zero RGB, so 128
        // gives 0x80000000, a half-transparent black.
        return (Math.max(0, Math.min(255, alpha)) << 24);
    }

    /**
     * Draws four 1-pixel edges along the inside of the rectangle, so the border adds nothing to
     * its size.
     */
    public void drawBorder(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + 1, BORDER);
        graphics.fill(x, y + h - 1, x + w, y + h, BORDER);
        graphics.fill(x, y, x + 1, y + h, BORDER);
        graphics.fill(x + w - 1, y, x + w, y + h, BORDER);
    }

    public void drawGrip(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        // The grip is a translucent square in the bottom-right corner, the size of its hit area.
        graphics.fill(x + w - ChartLayout.GRIP, y + h - ChartLayout.GRIP, x + w, y + h, 0x66FFFFFF);
    }

    /**
     * Clears every cached raster, so the next renderPie rebuilds it for each path.
     */
    public void invalidate() {
        cache.clear();
    }
}
