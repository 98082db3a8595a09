/**
 * Resolves display strings for the TextLookup interface, choosing an enum string or an item name
 * by which launch config is passed in. Its static helpers classify the current target into a
 * numeric type, build the list of light render categories, and draw a loc definition's sprite
 * overlay scaled to its footprint. pendingDefinition, when set, suppresses the hover text drawn by
 * LogicalViewportSize.drawHoverText, and clearStatics releases it along with scratch.
 */
final class TextResolver implements TextLookup {
	static int typeCount;
	static int textCount;
	static int[] scratch = new int[4];
	static InterfaceDefinition pendingDefinition = null;
	static int spareCount;
	static int overlayCount;
	static int targetTypeCount;
	static int categoryCount;

	public TextResolver() {}

	static final int getTargetType(int i) {
		targetTypeCount++;
		// Codes are 6 while picking and 0 with no target, then 1 to 5 by the first test the
		// target's type code passes, so the order of tests matters when a code fits several.
		if (PickingState.pickingActive) {
			return 6;
		}
		if (TargetState.currentTarget == null) {
			return 0;
		}
		if (i != 2) {
			// A call with any other argument first repeats the classification with 2 and drops
			// that result.
			getTargetType(2);
		}
		int typeId = TargetState.currentTarget.typeCode;
		if (MiscUtils.matchesKeyCode(0, typeId)) {
			return 1;
		}
		if (LoadState.isInteractive(typeId, 21284)) {
			return 2;
		}
		if (ActiveToken.isSpecialOpcode(typeId, i - 19)) {
			return 3;
		}
		if (SpellTargets.isSpell(typeId, false)) {
			return 4;
		}
		return 5;
	}
	public static void clearStatics(int i) {
		scratch = null;
		if (i != 4) {
			clearStatics(4);
		}
		pendingDefinition = null;
	}
	static final MenuActionUtils[] getCategories(byte i) {
		categoryCount++;
		// Throws ArithmeticException for i from -68 to 26, where the divisor truncates to zero;
		// -69, as resolveText passes, gives 1.
		int unused = -115 / ((-21 - i) / 48);
		MenuActionUtils[] categories = {LightRenderTypes.textOverlayType, LightRenderTypes.lightLevelType, LightRenderTypes.extendedLightLevelType, LightRenderTypes.faceType, LightRenderTypes.keyTableType, LightRenderTypes.shiftSourceType, LightRenderTypes.packedSourceType, LightRenderTypes.layeredSourceType, LightRenderTypes.bitMathType};
		return categories;
	}
	@Override
	public final String resolveText(int i, int[] args, long l, LaunchConfig config) {
		textCount++;
		if (config == LoadState.enumStringConfig) {
			// Enum configs use args[0] as the enum id and l as the key, so args must hold at least
			// one element.
			return ConfigHolder2.progressTracker.getEnum(32764, args[0]).getStringSetting(62, (int) l);
		}
		if (i != 0) {
			getCategories((byte) -69);
		}
		if (config == RequestQueue.launchConfig || SpriteVariant.itemNameConfigB == config) {
			return InterfaceRenderer.locLoader.getItemDefinition(-1, (int) l).name;
		}
		if (EnumConfigHolder.enumConfigA == config || config == WorldMapElementDefinition.enumConfigB || config == ModelTemplate.enumConfigC) {
			return ConfigHolder2.progressTracker.getEnum(32764, args[0]).getStringSetting(62, (int) l);
		}
		return null;
	}
	static final void drawAnimatedOverlay(int x, LocDefinition dfn, int y, byte flag, int rotation, DisplayTarget widget) {
		overlayCount++;
		SpriteAnimationDef animationDef = ListCursor.displayState.load(dfn.spriteDefId, (byte) 104);
		if (animationDef.spriteId != -1) {
			int orientation;
			if (dfn.animated) {
				// Only animated definitions turn: animOffset 1 with rotation 3 gives (1 + 3) & 3 =
				// 0.
				orientation = 3 & dfn.animOffset + rotation;
			} else {
				orientation = 0;
			}
			Sprite sprite = animationDef.getSprite((byte) -127, dfn.mirrored, widget, orientation);
			if (sprite != null) {
				int width = dfn.width;
				int height = dfn.height;
				// Nothing is drawn unless flag exceeds 54.
				if (flag > 54) {
					// odd orientations swap the footprint
					if ((orientation & 1) == 1) {
						height = dfn.width;
						width = dfn.height;
					}
					int drawWidth = sprite.AA();
					int drawHeight = sprite.a();
					if (animationDef.scaled) {
						// Scaled animations draw 4 pixels per footprint tile, so a footprint 2
						// wide and 3 high draws 8 by 12.
						drawHeight = 4 * height;
						drawWidth = 4 * width;
					}
					if (animationDef.tintColor == 0) {
						// Both branches lift the top edge by 4 * (height - 1), so the sprite's
						// base stays at y; height 2 draws from y - 4.
						sprite.drawScaled(x, y - 4 * (height - 1), drawWidth, drawHeight);
					} else {
						// The tint is ORed with 0xff000000 to force full alpha.
						sprite.KA(x, y + 4 + -(height * 4), drawWidth, drawHeight, 0, -16777216 | animationDef.tintColor, 1);
					}
				}
			}
		}
	}
}
