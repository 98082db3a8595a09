/**
 * Rewrites loaded interface definitions in place to give a few specific groups a fixed layout, and
 * hides any component whose text contains certain phrases. patchInterfaceGroup is the load-time
 * entry point. It runs the graphics-options patcher, then the task-tab row, wilderness parent-slot
 * and wilderness overlay patches, each of which returns at once unless the group id and array size
 * match. Last comes the text scan, which runs for every group. applyWildernessStatusRuntimeLayout
 * later re-applies the wilderness overlay, choosing the fixed or resizable layout from the current
 * display mode. The layout steps share helpers that zero the positioning modes and set the current
 * and fixed size fields to the same values.
 */
final class ClientInterfacePatcher {
    /**
     * Vertical distance between row tops, so rows 30, 31 and 32 start at y, y+22 and y+44.
     */
    private static final int TASK_TAB_SET_ROW_SPACING = 22;

    private ClientInterfacePatcher() {
    }

    static void patchInterfaceGroup(int group, InterfaceDefinition[] definitions) {
        GraphicsOptionsUiPatcher.patchInterfaceGroup(group, definitions);
        patchTaskTabSetRows(group, definitions);
        patchWildernessStatusParentSlot(group, definitions);
        patchWildernessStatusOverlay(group, definitions);
        hideDemoAccountComponents(definitions);
    }

    private static void patchTaskTabSetRows(int group, InterfaceDefinition[] definitions) {
        // Rows 30 to 32 must exist, so the array needs at least 33 entries; any other group or a
        // shorter array is left untouched.
        if (group != 259 || definitions == null || definitions.length <= 32) {
            return;
        }
        if (definitions[30] == null || definitions[31] == null || definitions[32] == null) {
            return;
        }

        InterfaceDefinition first = definitions[30];
        int parentId = first.parentId;
        // A row with no parent (-1) is attached to component 7 by its uid; if component 7 is
        // missing too, the rows keep parent -1.
        if (parentId == -1 && definitions.length > 7 && definitions[7] != null) {
            parentId = definitions[7].uid;
        }

        // Row 30 keeps its own y, so reading first.y again for rows 31 and 32 still gives the same
        // anchor; e.g. y 40 gives 40, 62 and 84.
        normalizeTaskTabSetRow(first, parentId, first.y);
        normalizeTaskTabSetRow(definitions[31], parentId, first.y + TASK_TAB_SET_ROW_SPACING);
        normalizeTaskTabSetRow(definitions[32], parentId, first.y + TASK_TAB_SET_ROW_SPACING * 2);
    }

    private static void normalizeTaskTabSetRow(InterfaceDefinition definition, int parentId, int y) {
        definition.parentId = parentId;
        // All four mode fields are zeroed and base coordinates are copied from the final x and y,
        // so base and current positions agree.
        definition.xAltMode = 0;
        definition.yAltMode = 0;
        definition.xMode = 0;
        definition.yMode = 0;
        definition.baseX = definition.x;
        definition.y = y;
        definition.baseY = y;

        // A positive fixedWidth wins over width; if both are zero or negative the row falls back
        // to 128 wide, and height likewise falls back to 18. E.g. fixedWidth 0 with width 150
        // gives 150 in both fields.
        int width = definition.fixedWidth > 0 ? definition.fixedWidth : definition.width;
        if (width <= 0) {
            width = 128;
        }
        int height = definition.fixedHeight > 0 ? definition.fixedHeight : definition.height;
        if (height <= 0) {
            height = 18;
        }
        definition.width = width;
        definition.fixedWidth = width;
        definition.height = height;
        definition.fixedHeight = height;

        // Scroll offsets return to zero and the layout, scroll and resize hooks are cleared, so
        // none of them stays attached to the row.
        definition.scrollX = 0;
        definition.scrollY = 0;
        definition.layoutHook = null;
        definition.scrollHook = null;
        definition.resizeHook = null;
    }

    private static void patchWildernessStatusParentSlot(int group, InterfaceDefinition[] definitions) {
        if (definitions == null) {
            return;
        }

        // Group 548 sets slot 12 to 115x62 with shifts of 28 on y and 32 on x; group 746 sets slot
        // 11 to 115x78 with no shift. A missing slot is skipped inside resizeWildernessSlot.
        if (group == 548 && definitions.length > 12) {
            resizeWildernessSlot(definitions[12], 115, 62, 28, 32);
        } else if (group == 746 && definitions.length > 11) {
            resizeWildernessSlot(definitions[11], 115, 78, 0, 0);
        }
    }

    private static void resizeWildernessSlot(
            InterfaceDefinition definition,
            int width,
            int height,
            int topShift,
            int leftShift) {
        if (definition == null) {
            return;
        }

        // xMode 2 subtracts the shift from x; any other mode adds it.
        if (definition.xMode == 2) {
            definition.x -= leftShift;
        } else {
            definition.x += leftShift;
        }

        if (definition.yMode == 2) {
            // This reads the old fixedHeight before the size assignments below overwrite it, so
            // the step must stay ahead of them. E.g. new height 62, old fixedHeight 30 and
            // topShift 28 lower y by 4.
            definition.y -= height - definition.fixedHeight - topShift;
        } else {
            definition.y -= topShift;
        }

        // Unlike resizeComponent, this leaves xMode and yMode as they were; only the alt modes are
        // cleared.
        definition.xAltMode = 0;
        definition.yAltMode = 0;
        definition.width = width;
        definition.fixedWidth = width;
        definition.height = height;
        definition.fixedHeight = height;
    }

    private static void patchWildernessStatusOverlay(int group, InterfaceDefinition[] definitions) {
        // Entry 5 is the bar, whose scroll fields are written without a null check, so it must
        // exist; entries 0, 6 and 4 may be null because the helpers skip null.
        if (group != 745 || definitions == null || definitions.length <= 6 || definitions[5] == null) {
            return;
        }
        // At load time group 745 always gets the resizable layout; the runtime method below can
        // switch it to the fixed one.
        applyResizableWildernessStatusLayout(definitions[0], definitions[5], definitions[6], definitions[4]);
    }

    static void applyWildernessStatusRuntimeLayout(InterfaceDefinition[] definitions) {
        if (definitions == null || definitions.length <= 6 || definitions[0] == null) {
            return;
        }
        // The upper 16 bits of the root's uid hold its group, so only arrays whose root belongs to
        // group 745 pass.
        if (definitions[0].uid >> 16 != 745) {
            return;
        }
        if (definitions[5] == null) {
            return;
        }

        // Display mode 1 selects the fixed layout; every other mode, including 0 and 2, gets the
        // resizable one.
        if (CameraState.getDisplayMode() == 1) {
            applyFixedWildernessStatusLayout(definitions[0], definitions[5], definitions[6], definitions[4]);
        } else {
            applyResizableWildernessStatusLayout(definitions[0], definitions[5], definitions[6], definitions[4]);
        }
    }

    private static void applyFixedWildernessStatusLayout(
            InterfaceDefinition root,
            InterfaceDefinition bar,
            InterfaceDefinition iconLeft,
            InterfaceDefinition iconRight) {
        // Two 25x25 icons sit at x 45 and 72 with a 2 px gap, and the bar starts at y 27 below
        // them; its height of 35 makes it end at 62, the root's height.
        resizeComponent(root, 115, 62);
        positionComponent(iconLeft, 45, 0, 25, 25);
        positionComponent(iconRight, 72, 0, 25, 25);
        positionComponent(bar, 0, 27, 115, 35);
        bar.scrollX = 1;
        bar.scrollY = 0;
    }

    private static void applyResizableWildernessStatusLayout(
            InterfaceDefinition root,
            InterfaceDefinition bar,
            InterfaceDefinition iconLeft,
            InterfaceDefinition iconRight) {
        // The same icon row moves to x 28 and 55, and the bar is 82 wide and 51 high from y 27, so
        // it ends at 78, the root's height.
        resizeComponent(root, 82, 78);
        positionComponent(iconLeft, 28, 0, 25, 25);
        positionComponent(iconRight, 55, 0, 25, 25);
        positionComponent(bar, 0, 27, 82, 51);
        bar.scrollX = 1;
        bar.scrollY = 0;
    }

    /**
     * Current and fixed size fields get the same value, so they cannot disagree after the patch; a
     * null definition is ignored.
     */
    private static void resizeComponent(InterfaceDefinition definition, int width, int height) {
        if (definition == null) {
            return;
        }
        definition.xAltMode = 0;
        definition.yAltMode = 0;
        definition.xMode = 0;
        definition.yMode = 0;
        definition.width = width;
        definition.fixedWidth = width;
        definition.height = height;
        definition.fixedHeight = height;
    }

    /**
     * Sizes first through resizeComponent, which also zeroes the modes, then sets x and y along
     * with their base copies.
     */
    private static void positionComponent(InterfaceDefinition definition, int x, int y, int width, int height) {
        if (definition == null) {
            return;
        }
        resizeComponent(definition, width, height);
        definition.x = x;
        definition.baseX = x;
        definition.y = y;
        definition.baseY = y;
    }

    private static void hideDemoAccountComponents(InterfaceDefinition[] definitions) {
        if (definitions == null) {
            return;
        }

        for (int i = 0; i < definitions.length; i++) {
            InterfaceDefinition definition = definitions[i];
            if (definition == null) {
                continue;
            }

            String text = primaryText(definition);
            if (isDemoText(text)) {
                hideComponent(definition);
            }
        }
    }

    /**
     * Lower-cases the text and looks for either of two fixed phrases anywhere in it; null never
     * matches.
     */
    private static boolean isDemoText(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase();
        return lower.indexOf("demo account") != -1
                || lower.indexOf("full runescape account") != -1;
    }

    private static void hideComponent(InterfaceDefinition definition) {
        // Because all four text fields are blanked, primaryText returns null for this component
        // afterwards, and the load hook is dropped as well.
        definition.hidden = true;
        definition.loadHook = null;
        definition.text = "";
        definition.name = "";
        definition.altText = "";
        definition.tooltip = "";
    }

    /**
     * Only the first non-blank field in the order text, name, altText, tooltip is checked; e.g.
     * text "Close" with a matching tooltip is not hidden.
     */
    private static String primaryText(InterfaceDefinition definition) {
        if (isMeaningful(definition.text)) {
            return definition.text;
        }
        if (isMeaningful(definition.name)) {
            return definition.name;
        }
        if (isMeaningful(definition.altText)) {
            return definition.altText;
        }
        if (isMeaningful(definition.tooltip)) {
            return definition.tooltip;
        }
        return null;
    }

    private static boolean isMeaningful(String text) {
        // Whitespace-only strings count as empty because they are trimmed first.
        return text != null && text.trim().length() > 0;
    }
}
