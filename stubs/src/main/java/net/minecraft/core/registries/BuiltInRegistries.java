// Stand-in for Minecraft's built-in registries: only the block-entity types, with the game's ids.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;

public final class BuiltInRegistries {
	/**
	 * A fixed id list: unlike the game's registry, nothing can register more types here.
	 */
	public static final Registry BLOCK_ENTITY_TYPE = new Registry(
			"furnace", "chest", "trapped_chest", "ender_chest", "jukebox", "dispenser", "dropper",
			"sign", "hanging_sign", "mob_spawner", "creaking_heart", "piston", "brewing_stand",
			"enchanting_table", "end_portal", "beacon", "skull", "daylight_detector", "hopper",
			"comparator", "banner", "structure_block", "end_gateway", "command_block", "shulker_box",
			"bed", "conduit", "barrel", "smoker", "blast_furnace", "lectern", "bell", "jigsaw",
			"campfire", "beehive", "sculk_sensor", "calibrated_sculk_sensor", "sculk_catalyst",
			"sculk_shrieker", "chiseled_bookshelf", "brushable_block", "decorated_pot", "crafter",
			"trial_spawner", "vault");

	private BuiltInRegistries() {
	}
}
