/*
 * Customize screen that lays out a centred column of buttons for the active view: view tabs, drill
 * navigation or a paged filter list, and a settings block at the bottom. Almost every button
 * handler changes a ViewState or the config, saves, invalidates the overlay where the chart
 * changes, and calls buildWidgets again. Rendering draws every active view's pie and legend
 * through the overlay, with resize grips only on the selected view. Mouse handling picks a view's
 * grip or body on press, moves or resizes that layout while dragging, and saves once on release.
 * The static open flag is set in init and cleared in removed and onClose.
 */
package dev.garneren.betterpiechartplus.ui;

import dev.garneren.betterpiechartplus.compat.McCompat;
import dev.garneren.betterpiechartplus.config.ModConfig;
import dev.garneren.betterpiechartplus.config.ViewConfig;
import dev.garneren.betterpiechartplus.core.ChartLayout;
import dev.garneren.betterpiechartplus.core.Labels;
import dev.garneren.betterpiechartplus.core.PieNode;
import dev.garneren.betterpiechartplus.core.PieSnapshot;
import dev.garneren.betterpiechartplus.profiler.ViewState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** The customize screen: drill navigation, view tabs, filtering, and settings. */
public final class ChartConfigScreen extends Screen {

    /**
     * Static, so isOpen reports on whichever instance is showing rather than on a particular
     * screen object.
     */
    private static boolean open;

    public static boolean isOpen() {
        return open;
    }

    private final ModConfig config;
    private final ChartOverlay overlay;
    private final Runnable onViewsChanged;
    /**
     * Indexed in parallel with config.activeViews(); active selects the same position in both.
     */
    private final List<ViewState> states;

    /**
     * Reset to 0 in init and after the view 2 toggle when it is past the end of states.
     */
    private int active;
    private boolean filterMode;
    /**
     * May be left too large after the candidate list shrinks; buildFilterList clamps it before
     * use.
     */
    private int filterPage;

    /**
     * At most one of these four flags is set by a single press in mouseClicked; mouseReleased
     * clears all four.
     */
    private boolean draggingPie;
    private boolean draggingLegend;
    private boolean resizingPie;
    private boolean resizingLegend;
    /**
     * Offset from the layout's top-left corner to the cursor at press time, so a drag keeps the
     * grabbed point under the cursor instead of snapping the corner to it.
     */
    private double grabDx;
    private double grabDy;
    public ChartConfigScreen(ModConfig config, ChartOverlay overlay, List<ViewState> states, Runnable onViewsChanged) {
        super(Component.translatable("gui.betterpiechartplus.title"));
        this.config = config;
        this.overlay = overlay;
        this.states = states;
        this.onViewsChanged = onViewsChanged;
    }

    @Override
    protected void init() {
        // init runs each time the screen is set up, so widgets are rebuilt for the current width
        // and height.
        open = true;
        if (active >= states.size()) {
            active = 0;
        }
        buildWidgets();
    }

    @Override
    public void removed() {
        open = false;
        super.removed();
    }

    /**
     * Relies on active being a valid index into activeViews(), which the range checks on active
     * are there to keep.
     */
    private ViewConfig view() {
        return config.activeViews().get(active);
    }

    private ViewState state() {
        return states.get(active);
    }

    /** Panel width adapts to the window, kept between 80 and 150 pixels. */
    private int panelWidth() {
        // Half the width minus 10, clamped: width 200 gives 90, width 400 gives 190 and is cut to
        // 150, width 100 gives 40 and is raised to 80.
        return Math.max(80, Math.min(150, width / 2 - 10));
    }

    private int rowHeight() {
        // Windows shorter than 220 pixels get 14-pixel rows so the list and settings still fit.
        return height < 220 ? 14 : 20;
    }

    /** The snapshot the screen actually lists: current node, filter applied, sorted. */
    private PieSnapshot visibleSnapshot() {
        // Hidden names are removed before sorting, so the list and the chart agree.
        return state().snapshot().without(view().hidden()).sorted(view().sortByName);
    }

    /** Everything seen at this path plus live block-entity types (for filtering). */
    private List<String> filterCandidates() {
        String path = state().path();
        // TreeSet drops duplicates and keeps the names in alphabetical order, so pages stay stable
        // between rebuilds.
        Set<String> names = new TreeSet<>();
        for (PieNode node : state().snapshot().nodes()) {
            names.add(node.name());
        }
        // Adds names seen earlier at this path, so a name hidden by the filter still appears here
        // and can be shown again.
        names.addAll(view().seen(path));
        if (path.endsWith("blockEntities")) {
            names.addAll(McCompat.blockEntityTypeIds());
        }
        return new ArrayList<>(names);
    }
    /**
     * Path the current widgets were built for; extractRenderState rebuilds when the state's path
     * has changed since.
     */
    private String builtForPath = "";
    private void buildWidgets() {
        // Without clearing, each rebuild would stack a new set of buttons on top of the old ones.
        clearWidgets();
        builtForPath = state().path();
        int panelW = panelWidth();
        int rowH = rowHeight();
        int gap = 2;
        // Centres the panel but keeps it at least 4 pixels from the left edge.
        int left = Math.max(4, (width - panelW) / 2);
        int lineH = font.lineHeight;
        int halfW = (panelW - gap) / 2;

        // The header row starts below the title text drawn at y 4.
        int headerY = 4 + lineH + 2;
        int listTop = headerY + rowH + gap;
        // Four settings rows with three gaps between them; bottomY also leaves one text line plus
        // 4 pixels for the hint. With height 240, rowH 20 and lineH 9: settingsH is 86 and bottomY
        // is 240 - 86 - 9 - 4 = 141.
        int settingsH = 4 * rowH + 3 * gap;
        int bottomY = height - settingsH - lineH - 4;

        buildHeader(left, headerY, panelW, halfW, rowH, gap);

        // Filter mode lists the unfiltered snapshot, so hidden entries can be shown again.
        PieSnapshot listSource = filterMode ? state().snapshot() : visibleSnapshot();
        int top = listTop;
        if (!filterMode) {
            // Back is offered only below the top level; without it, Home takes the full panel
            // width.
            boolean canGoUp = listSource.depth() > 0;
            if (canGoUp) {
                addRenderableWidget(Button
                        .builder(Component.translatable("gui.betterpiechartplus.back"), b -> {
                            state().goUp();
                            overlay.invalidate();
                            buildWidgets();
                        })
                        .bounds(left, top, halfW, rowH)
                        .build());
            }
            addRenderableWidget(Button
                    .builder(Component.translatable("gui.betterpiechartplus.home"), b -> {
                        // Home returns to the view's configured section.
                        state().setPath(view().section);
                        overlay.invalidate();
                        buildWidgets();
                    })
                    .bounds(canGoUp ? left + halfW + gap : left, top, canGoUp ? halfW : panelW, rowH)
                    .build());
            top += rowH + gap;
        }

        int listSpace = Math.max(0, bottomY - top - gap);
        // At least one row is allowed. Continuing the example above: listTop is 37, after the
        // navigation row top is 59, listSpace is 141 - 59 - 2 = 80 and maxRows is 80 / 22 = 3.
        int maxRows = Math.max(1, listSpace / (rowH + gap));
        if (filterMode) {
            buildFilterList(left, top, panelW, rowH, gap, maxRows);
        } else {
            List<PieNode> nodes = listSource.nodes();
            // Nodes beyond maxRows get no button.
            for (int i = 0; i < nodes.size() && i < maxRows; i++) {
                // The raw name, not the pretty label, is captured for drillInto, because paths are
                // built from raw names.
                String raw = nodes.get(i).name();
                addRenderableWidget(Button
                        .builder(Component.literal(Labels.pretty(raw)), b -> {
                            state().drillInto(raw);
                            overlay.invalidate();
                            buildWidgets();
                        })
                        .bounds(left, top, panelW, rowH)
                        .build());
                top += rowH + gap;
            }
        }

        buildSettings(left, bottomY, panelW, halfW, rowH, gap);
    }

    private void buildHeader(int left, int y, int panelW, int halfW, int rowH, int gap) {
        boolean twoViews = config.view2Enabled;
        if (twoViews) {
            // With two views, the left half is split into two tabs; for panelW 150, halfW is 74
            // and each tab is 36 wide.
            int third = (halfW - gap) / 2;
            addRenderableWidget(Button.builder(viewTab(0), b -> {
                active = 0;
                filterMode = false;
                buildWidgets();
            }).bounds(left, y, third, rowH).build());
            addRenderableWidget(Button.builder(viewTab(1), b -> {
                active = 1;
                filterMode = false;
                buildWidgets();
            }).bounds(left + third + gap, y, third, rowH).build());
        }
        int toggleX = twoViews ? left + halfW + gap : left;
        int toggleW = twoViews ? halfW : panelW;
        addRenderableWidget(Button.builder(view2Label(), b -> {
            // Turning view 2 off forces the first view active; turning it on calls config.view2()
            // before saving.
            config.view2Enabled = !config.view2Enabled;
            if (!config.view2Enabled) {
                active = 0;
            } else {
                config.view2();
            }
            config.save();
            // The callback is optional; active is checked against states only after it has run.
            if (onViewsChanged != null) {
                onViewsChanged.run();
            }
            if (active >= states.size()) {
                active = 0;
            }
            overlay.invalidate();
            buildWidgets();
        }).bounds(toggleX, y, toggleW, rowH).build());
    }

    private void buildFilterList(int left, int topStart, int panelW, int rowH, int gap, int maxRows) {
        int top = topStart;
        List<String> candidates = filterCandidates();
        // When the candidates don't fit, one row is kept for the pager (at least one row stays for
        // entries), so this is a ceiling of size / rows. With 25 candidates and maxRows 10:
        // (25 + 8) / 9 = 3 pages of 9.
        int rows = candidates.size() > maxRows ? Math.max(1, maxRows - 1) : maxRows;
        int pages = Math.max(1, (candidates.size() + rows - 1) / rows);
        // Clamps the page into 0..pages-1.
        filterPage = Math.max(0, Math.min(filterPage, pages - 1));
        for (int i = filterPage * rows; i < candidates.size() && i < filterPage * rows + rows; i++) {
            String raw = candidates.get(i);
            Component label = Component
                    .literal((view().isHidden(raw) ? "- " : "* ") + Labels.pretty(raw));
            addRenderableWidget(Button.builder(label, b -> {
                view().toggleHidden(raw);
                config.save();
                overlay.invalidate();
                buildWidgets();
            }).bounds(left, top, panelW, rowH).build());
            top += rowH + gap;
        }
        if (pages > 1) {
            int pagerHalf = (panelW - gap) / 2;
            addRenderableWidget(Button.builder(Component.literal("<"), b -> {
                // Adding pages before the modulo keeps the result non-negative, so going back from
                // page 0 wraps to the last page.
                filterPage = (filterPage - 1 + pages) % pages;
                buildWidgets();
            }).bounds(left, top, pagerHalf, rowH).build());
            addRenderableWidget(Button
                    .builder(Component.literal((filterPage + 1) + "/" + pages + " >"),
                            b -> {
                                // Going forward from the last page wraps to page 0.
                                filterPage = (filterPage + 1) % pages;
                                buildWidgets();
                            })
                    .bounds(left + pagerHalf + gap, top, pagerHalf, rowH)
                    .build());
        }
    }

    private void buildSettings(int left, int bottomY, int panelW, int halfW, int rowH, int gap) {
        ViewConfig v = view();
        addRenderableWidget(Button.builder(rateLabel(), b -> {
            // The rate is global, not per view; see nextRate for the cycle.
            config.refreshesPerSecond = nextRate(config.refreshesPerSecond);
            config.save();
            // Only this button's label depends on the rate, so it is updated in place without a
            // rebuild.
            b.setMessage(rateLabel());
        }).bounds(left, bottomY, halfW, rowH).build());
        addRenderableWidget(Button.builder(pieLabel(), b -> {
            v.showPie = !v.showPie;
            config.save();
            overlay.invalidate();
            b.setMessage(pieLabel());
        }).bounds(left + halfW + gap, bottomY, halfW, rowH).build());
        addRenderableWidget(Button.builder(legendLabel(), b -> {
            v.showLegend = !v.showLegend;
            config.save();
            b.setMessage(legendLabel());
        }).bounds(left, bottomY + rowH + gap, halfW, rowH).build());
        addRenderableWidget(Button.builder(sortLabel(), b -> {
            v.sortByName = !v.sortByName;
            config.save();
            overlay.invalidate();
            b.setMessage(sortLabel());
            // The sort order changes the order of the drill list, so the widgets are rebuilt, not
            // just relabelled.
            buildWidgets();
        }).bounds(left + halfW + gap, bottomY + rowH + gap, halfW, rowH).build());
        addRenderableWidget(Button.builder(filterLabel(), b -> {
            filterMode = !filterMode;
            // Entering or leaving filter mode always starts on the first page.
            filterPage = 0;
            buildWidgets();
        }).bounds(left, bottomY + 2 * (rowH + gap), halfW, rowH).build());
        addRenderableWidget(Button.builder(growLabel(), b -> {
            v.legendAutoGrow = !v.legendAutoGrow;
            config.save();
            b.setMessage(growLabel());
        }).bounds(left + halfW + gap, bottomY + 2 * (rowH + gap), halfW, rowH).build());
        addRenderableWidget(Button.builder(visibleLabel(), b -> {
            config.visible = !config.visible;
            config.save();
            b.setMessage(visibleLabel());
        }).bounds(left, bottomY + 3 * (rowH + gap), halfW, rowH).build());
        addRenderableWidget(Button
                .builder(Component.translatable("gui.betterpiechartplus.done"), b -> onClose())
                .bounds(left + halfW + gap, bottomY + 3 * (rowH + gap), halfW, rowH)
                .build());
    }

    private Component viewTab(int index) {
        String label = "View " + (index + 1);
        return Component.literal(active == index ? "[" + label + "]" : label);
    }

    private Component view2Label() {
        return Component.literal(config.view2Enabled ? "View 2: On" : "View 2: Off");
    }

    private Component rateLabel() {
        return Component.literal(config.refreshesPerSecond + "/s");
    }

    private Component visibleLabel() {
        return Component.literal(config.visible ? "Shown" : "Hidden");
    }

    private Component pieLabel() {
        return Component.literal(view().showPie ? "Pie on" : "Pie off");
    }

    private Component legendLabel() {
        return Component.literal(view().showLegend ? "Legend on" : "Legend off");
    }

    private Component sortLabel() {
        return Component.literal(view().sortByName ? "Sort: name" : "Sort: size");
    }

    private Component growLabel() {
        return Component.literal(view().legendAutoGrow ? "Fit: auto" : "Fit: manual");
    }

    private Component filterLabel() {
        int n = view().hidden().size();
        // Outside filter mode the label shows the count of hidden entries when there are any.
        return Component.literal(filterMode ? "Filtering" : n > 0 ? "Filter (" + n + ")" : "Filter");
    }

    private static int nextRate(int current) {
        // Steps 1 to 2 to 5 to 10 to 20, then back to 1; any other value, such as 3, also goes to
        // 1.
        return switch (current) {
            case 1 -> 2;
            case 2 -> 5;
            case 5 -> 10;
            case 10 -> 20;
            default -> 1;
        };
    }
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int sw = McCompat.screenWidth();
        int sh = McCompat.screenHeight();
        List<ViewConfig> views = config.activeViews();
        // Bounded by both sizes, so a mismatch between config views and states draws only the
        // common ones.
        for (int i = 0; i < views.size() && i < states.size(); i++) {
            ViewConfig v = views.get(i);
            PieSnapshot snap = states.get(i).snapshot().without(v.hidden()).sorted(v.sortByName);
            ChartLayout pie = v.pieLayout();
            ChartLayout legend = v.legendLayout();
            boolean isActive = i == active;
            if (v.showPie) {
                overlay.renderPie(graphics, snap, pie, config.backgroundAlpha);
                // Grips are drawn only for the selected view, which is the one the settings
                // buttons edit.
                if (isActive) {
                    overlay.drawGrip(graphics, pie.pixelX(sw), pie.pixelY(sh), pie.pixelW(sw), pie.pixelH(sh));
                }
            }
            if (v.showLegend) {
                // In auto-fit mode the legend height is recomputed from the snapshot each frame
                // and written back to the view config.
                if (v.legendAutoGrow) {
                    overlay.applyAutoHeight(snap, legend);
                    v.storeLegend(legend);
                }
                overlay.renderLegend(graphics, snap, legend, v.showPercentages, config.backgroundAlpha);
                if (isActive) {
                    overlay.drawGrip(graphics, legend.pixelX(sw), legend.pixelY(sh), legend.pixelW(sw), legend.pixelH(sh));
                }
            }
        }
        graphics.text(font, title.getString(), 4, 4, 0xFFFFFFFF, false);
        String hint = filterMode ? "Click an entry to show or hide it."
                : Component.translatable("gui.betterpiechartplus.hint").getString();
        graphics.text(font, hint, 4, height - font.lineHeight - 2, 0xFFB0B0B0, false);
        // The path can change outside this screen's buttons, so a mismatch found while rendering
        // triggers a rebuild.
        if (!builtForPath.equals(state().path())) {
            buildWidgets();
        }
    }
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first; only unclaimed left-button presses can start a drag or
        // resize.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        if (event.button() != 0) {
            return false;
        }
        double mx = event.x();
        double my = event.y();
        int sw = width;
        int sh = height;
        List<ViewConfig> views = config.activeViews();
        // Views are drawn in index order, so later views lie on top; walking backwards lets the
        // topmost view take the click.
        for (int i = views.size() - 1; i >= 0; i--) {
            ViewConfig v = views.get(i);
            ChartLayout pie = v.pieLayout();
            ChartLayout legend = v.legendLayout();
            // Grips are checked before bodies, so a press on a grip inside a layout resizes rather
            // than moves it.
            if (v.showLegend && legend.onGrip(mx, my, sw, sh)) {
                active = i;
                resizingLegend = true;
                // A press on another view selects it, so the panel is rebuilt for that view.
                buildWidgets();
                return true;
            }
            if (v.showPie && pie.onGrip(mx, my, sw, sh)) {
                active = i;
                resizingPie = true;
                buildWidgets();
                return true;
            }
            if (v.showLegend && legend.contains(mx, my, sw, sh)) {
                active = i;
                draggingLegend = true;
                grabDx = mx - legend.pixelX(sw);
                grabDy = my - legend.pixelY(sh);
                buildWidgets();
                return true;
            }
            if (v.showPie && pie.contains(mx, my, sw, sh)) {
                active = i;
                draggingPie = true;
                grabDx = mx - pie.pixelX(sw);
                grabDy = my - pie.pixelY(sh);
                buildWidgets();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        int sw = width;
        int sh = height;
        double mx = event.x();
        double my = event.y();
        ViewConfig v = view();
        if (draggingPie) {
            ChartLayout pie = v.pieLayout();
            // The new origin is stored as a fraction of screen size: with sw 400, mx 220 and
            // grabDx 20 the x origin becomes 200 / 400 = 0.5.
            pie.setOrigin((mx - grabDx) / sw, (my - grabDy) / sh);
            // The layout goes back into the view config on every drag step; saving waits for
            // mouseReleased.
            v.storePie(pie);
            overlay.invalidate();
            return true;
        }
        if (draggingLegend) {
            ChartLayout legend = v.legendLayout();
            legend.setOrigin((mx - grabDx) / sw, (my - grabDy) / sh);
            v.storeLegend(legend);
            return true;
        }
        if (resizingPie) {
            ChartLayout pie = v.pieLayout();
            // The size runs from the current origin to the cursor, as fractions of the screen, so
            // the bottom-right corner follows the cursor.
            pie.setSize((mx - pie.pixelX(sw)) / sw, (my - pie.pixelY(sh)) / sh);
            v.storePie(pie);
            overlay.invalidate();
            return true;
        }
        if (resizingLegend) {
            ChartLayout legend = v.legendLayout();
            legend.setSize((mx - legend.pixelX(sw)) / sw, (my - legend.pixelY(sh)) / sh);
            v.storeLegend(legend);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends any drag or resize and saves the moved layouts once.
        if (draggingPie || draggingLegend || resizingPie || resizingLegend) {
            draggingPie = false;
            draggingLegend = false;
            resizingPie = false;
            resizingLegend = false;
            config.save();
            return true;
        }
        return super.mouseReleased(event);
    }
    @Override
    public void onClose() {
        // Clears the open flag and saves before closing.
        open = false;
        config.save();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means the game is not paused while this screen is open.
        return false;
    }
}
