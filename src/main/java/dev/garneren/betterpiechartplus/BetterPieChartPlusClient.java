/*
 * Client entry point that loads the config, registers three key mappings, and hooks a tick handler
 * and a HUD layer after the vanilla misc overlays. Each end-of-client tick resets views on world
 * or dimension changes, drains key presses, tells ProfilerGate whether profiling is wanted, lets
 * the bridge refresh every ViewState, then records the section names each view has shown into its
 * ViewConfig. The HUD layer draws each view's current snapshot, filtered and sorted by that view's
 * settings. viewStates pairs with config.activeViews() by index, and the loops stop at the shorter
 * of the two lists.
 */
package dev.garneren.betterpiechartplus;

import com.mojang.blaze3d.platform.InputConstants;

import dev.garneren.betterpiechartplus.compat.McCompat;
import dev.garneren.betterpiechartplus.config.ModConfig;
import dev.garneren.betterpiechartplus.config.ViewConfig;
import dev.garneren.betterpiechartplus.core.ChartLayout;
import dev.garneren.betterpiechartplus.core.PieNode;
import dev.garneren.betterpiechartplus.core.PieSnapshot;
import dev.garneren.betterpiechartplus.core.ProfilerGate;
import dev.garneren.betterpiechartplus.profiler.ProfilerBridge;
import dev.garneren.betterpiechartplus.profiler.ViewState;
import dev.garneren.betterpiechartplus.ui.ChartConfigScreen;
import dev.garneren.betterpiechartplus.ui.ChartOverlay;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Wires the mod into the client: config, key bindings, the tick loop that
 * polls the profiler, and the HUD layer that draws the chart.
 */
public final class BetterPieChartPlusClient implements ClientModInitializer {
	public static final String MOD_ID = "betterpiechartplus";

	private static final Identifier CATEGORY_ID =
			Identifier.fromNamespaceAndPath(MOD_ID, "main");
	private static final Identifier HUD_ELEMENT_ID =
			Identifier.fromNamespaceAndPath(MOD_ID, "pie_chart");

	private ModConfig config;
	private ProfilerBridge bridge;
	private ChartOverlay overlay;
	/** One per configured view, in order. */
	private final List<ViewState> viewStates = new ArrayList<>();

	private KeyMapping toggleKey;
	private KeyMapping menuKey;
	private KeyMapping pieKey;

	/** Last seen dimension id, so world/dimension changes can be detected. */
	private String lastDimension = "";
	private boolean lastInWorld;

	@Override
	public void onInitializeClient() {
		// Loaded before anything else because rebuildViewStates and every later handler read
		// config.activeViews().
		this.config = ModConfig.load(FabricLoader.getInstance().getConfigDir());
		this.bridge = new ProfilerBridge();
		this.overlay = new ChartOverlay();
		rebuildViewStates();

		KeyMapping.Category category = KeyMapping.Category.register(CATEGORY_ID);
		// Default keys: F6, F7 and F8.
		this.toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.betterpiechartplus.toggle", InputConstants.Type.KEYSYM,
				InputConstants.KEY_F6, category));
		this.menuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.betterpiechartplus.menu", InputConstants.Type.KEYSYM,
				InputConstants.KEY_F7, category));
		this.pieKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.betterpiechartplus.pie", InputConstants.Type.KEYSYM,
				InputConstants.KEY_F8, category));

		ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
		HudElementRegistry.attachElementAfter(
				VanillaHudElements.MISC_OVERLAYS,
				HUD_ELEMENT_ID,
				(graphics, deltaTracker) -> onRenderHud(graphics));
	}

	/**
	 * Keeps {@link #viewStates} (runtime) in lockstep with the configured
	 * views: trailing states are dropped, missing ones appended.
	 */
	private void rebuildViewStates() {
		// Existing states are kept as they are even if their view's section changed; only
		// resetViews re-applies sections. For example, 3 states and 2 views drops the last state,
		// while 1 state and 3 views appends two new ones built from views 1 and 2.
		List<ViewConfig> views = config.activeViews();
		while (viewStates.size() > views.size()) viewStates.remove(viewStates.size() - 1);
		for (int i = 0; i < views.size(); i++) {
			if (i >= viewStates.size()) viewStates.add(new ViewState(views.get(i).section));
		}
	}

	private void onTick(Minecraft mc) {
		handleWorldChanges(mc);

		// Each loop drains every click queued since the last tick, so two presses in one tick flip
		// the flag twice and save twice.
		while (toggleKey.consumeClick()) {
			config.visible = !config.visible;
			config.save();
		}
		while (pieKey.consumeClick()) {
			// The pie key only toggles the first view's pie, and the overlay is invalidated so it
			// redraws with the new setting.
			config.view1().showPie = !config.view1().showPie;
			overlay.invalidate();
			config.save();
		}
		while (menuKey.consumeClick()) {
			// The screen gets rebuildViewStates as a callback so edits that add or remove views
			// can resize the runtime list straight away.
			McCompat.openScreen(new ChartConfigScreen(config, overlay, viewStates,
					this::rebuildViewStates));
		}

		// Set before the no-level return so that leaving a world also switches profiling off.
		ProfilerGate.setWanted(config.visible && mc.level != null);
		if (mc.level == null) return;
		// Catches view-count changes made without the callback before the bridge touches
		// viewStates.
		if (viewStates.size() != config.activeViews().size()) rebuildViewStates();

		bridge.tick(config.refreshIntervalMillis(), viewStates);

		// Remember every section a view has shown; the config is saved when
		// anything new was seen.
		List<ViewConfig> views = config.activeViews();
		boolean dirty = false;
		for (int i = 0; i < views.size() && i < viewStates.size(); i++) {
			PieSnapshot snap = viewStates.get(i).snapshot();
			if (snap.isEmpty()) continue;
			List<String> names = new ArrayList<>(snap.nodes().size());
			for (PieNode node : snap.nodes()) names.add(node.name());
			// rememberSeen reports whether anything new was stored, so the config is written at
			// most once per tick, however many views found new names.
			if (views.get(i).rememberSeen(viewStates.get(i).path(), names)) dirty = true;
		}
		if (dirty) config.save();
	}

	/** Resets all views when levels come and go or the dimension changes. */
	private void handleWorldChanges(Minecraft mc) {
		boolean inWorld = mc.level != null;
		// Entering or leaving a world returns early; lastDimension is still empty on entry, so the
		// next tick's dimension check resets once more while it records the dimension.
		if (inWorld != lastInWorld) {
			lastInWorld = inWorld;
			resetViews();
			overlay.invalidate();
			if (!inWorld) lastDimension = "";
			return;
		}
		if (!inWorld) return;

		String dimension = mc.level.dimension().identifier().toString();
		if (!dimension.equals(lastDimension)) {
			lastDimension = dimension;
			resetViews();
			overlay.invalidate();
		}
	}

	private void resetViews() {
		// The bridge is reset first, then states are resized so each active view has one to reset
		// to its configured section.
		bridge.reset();
		List<ViewConfig> views = config.activeViews();
		rebuildViewStates();
		for (int i = 0; i < views.size() && i < viewStates.size(); i++) {
			viewStates.get(i).reset(views.get(i).section);
		}
	}

	private void onRenderHud(GuiGraphicsExtractor graphics) {
		Minecraft mc = Minecraft.getInstance();
		// Drawing is skipped when the chart is toggled off, no level is loaded, or the HUD is
		// hidden.
		if (!config.visible || mc.level == null || McCompat.isHudHidden()) return;
		// Nothing is drawn on the HUD while the config screen is open.
		if (ChartConfigScreen.isOpen()) return;

		List<ViewConfig> views = config.activeViews();
		for (int i = 0; i < views.size() && i < viewStates.size(); i++) {
			drawView(graphics, views.get(i), viewStates.get(i));
		}
	}

	private void drawView(GuiGraphicsExtractor graphics, ViewConfig view, ViewState state) {
		// Hidden sections are filtered out and the rest sorted before drawing.
		PieSnapshot snapshot = state.snapshot()
				.without(view.hidden())
				.sorted(view.sortByName);
		ChartLayout pie = view.pieLayout();
		ChartLayout legend = view.legendLayout();

		if (view.showPie) {
			overlay.renderPie(graphics, snapshot, pie, config.backgroundAlpha);
		}
		if (view.showLegend) {
			// Auto-grow resizes the legend height to fit the filtered snapshot and writes the
			// layout back to the view; the config is not saved here.
			if (view.legendAutoGrow) {
				overlay.applyAutoHeight(snapshot, legend);
				view.storeLegend(legend);
			}
			overlay.renderLegend(graphics, snapshot, legend, view.showPercentages, config.backgroundAlpha);
		}
	}
}
