/**
 * Hides the software renderer option in the graphics interface and gives Safe Mode
 * the renderer confirmation script of a neighbouring renderer option.
 */
final class GraphicsOptionsUiPatcher {

    // The renderer options' click script and its toolkit argument (ScriptRunner runs it).
    static int rendererScriptId = -1;
    /**
     * Set by cloneWithToolkit to the argument index it rewrote; it keeps its last value when a
     * later clone replaces nothing.
     */
    static int toolkitArgument = -1;
    // The click scripts beside the options' "Save", "Cancel" and "Full screen" labels (-1: none);
    // the screen mode script's first argument is the mode (CameraState.getDisplayMode).
    static int saveScriptId = -1;
    static int cancelScriptId = -1;
    static int screenModeScriptId = -1;

    private GraphicsOptionsUiPatcher() {
    }

    /**
     * Acts only on a group with a Safe Mode label and labels containing "opengl" and "directx",
     * which need not have a Software label; it hides each Software cluster, gives Safe Mode a
     * renderer click script whose toolkit argument is 0, then records the Save, Cancel and Full
     * screen scripts.
     */
    static void patchInterfaceGroup(int groupId, InterfaceDefinition[] widgets) {
        if (widgets == null) {
            return;
        }
        boolean hasSafeMode = false;
        boolean hasSoftware = false;
        boolean hasOpenGl = false;
        boolean hasDirectX = false;
        // Exact labels are tested before substrings, and each widget counts toward one category
        // only.
        for (int i = 0; i < widgets.length; i++) {
            InterfaceDefinition widget = widgets[i];
            if (widget == null) {
                continue;
            }
            String text = primaryText(widget);
            if ("Safe Mode".equalsIgnoreCase(text)) {
                hasSafeMode = true;
            } else if ("Software".equalsIgnoreCase(text)) {
                hasSoftware = true;
            } else if (text != null && text.toLowerCase().indexOf("opengl") != -1) {
                hasOpenGl = true;
            } else if (text != null && text.toLowerCase().indexOf("directx") != -1) {
                hasDirectX = true;
            }
        }
        if (!hasSafeMode || !hasOpenGl || !hasDirectX) {
            return;
        }

        // Each Software label anchors its own cluster, so several such labels each clear their own
        // neighbourhood.
        for (int i = 0; i < widgets.length; i++) {
            InterfaceDefinition widget = widgets[i];
            if (widget != null && "Software".equalsIgnoreCase(primaryText(widget))) {
                disableSoftwareCluster(widgets, widget);
            }
        }
        copyRendererConfirmationToSafe(widgets);
        // These lookups run after hiding, so cleared Software widgets, whose ops are null, cannot
        // be picked; a missing label yields -1, and each patched group overwrites the previous
        // ids.
        saveScriptId = clickScriptId(widgets, findLabel(widgets, "Save"));
        cancelScriptId = clickScriptId(widgets, findLabel(widgets, "Cancel"));
        screenModeScriptId = clickScriptId(widgets, findLabel(widgets, "Full screen"));
    }

    /** The id of the first click script within the label's neighbourhood; -1 without either. */
    private static int clickScriptId(InterfaceDefinition[] widgets, InterfaceDefinition label) {
        // A null label ends the loop at once; only a first element that is an Integer counts as a
        // script id.
        for (int i = 0; label != null && i < widgets.length; i++) {
            InterfaceDefinition widget = widgets[i];
            if (widget != null && widget.ops != null && widget.ops[0] instanceof Integer && isNear(widget, label, 105, 35)) {
                return ((Integer) widget.ops[0]).intValue();
            }
        }
        return -1;
    }

    private static void disableSoftwareCluster(InterfaceDefinition[] widgets, InterfaceDefinition anchor) {
        // Centre from a width of at least 1, so x = 10 with width 40 gives 30 and width 0 gives x
        // itself.
        int anchorX = anchor.x + Math.max(1, anchor.width) / 2;
        int anchorY = anchor.y + Math.max(1, anchor.height) / 2;
        for (int i = 0; i < widgets.length; i++) {
            InterfaceDefinition widget = widgets[i];
            if (widget == null) {
                continue;
            }
            int x = widget.x + Math.max(1, widget.width) / 2;
            int y = widget.y + Math.max(1, widget.height) / 2;
            boolean nearAnchor = Math.abs(x - anchorX) <= 105 && Math.abs(y - anchorY) <= 35;
            // A widget is cleared if it is itself a Software label, wherever it sits, or if it
            // shares the anchor's parent and lies within 105 by 35 of its centre.
            if (!"Software".equalsIgnoreCase(primaryText(widget))
                    && (widget.parentId != anchor.parentId || !nearAnchor)) {
                continue;
            }
            // Hiding, dropping ops and blanking texts makes primaryText return null, so later
            // label searches skip the widget.
            widget.hidden = true;
            widget.ops = null;
            clearText(widget);
        }
    }

    /**
     * Uses the DirectX cluster's script as source and the OpenGL one as comparison, swapping roles
     * when DirectX has none; all three labels are required.
     */
    private static void copyRendererConfirmationToSafe(InterfaceDefinition[] widgets) {
        InterfaceDefinition safe = findLabel(widgets, "Safe Mode");
        InterfaceDefinition directX = findLabelContaining(widgets, "directx");
        InterfaceDefinition openGl = findLabelContaining(widgets, "opengl");
        if (safe == null || directX == null || openGl == null) {
            return;
        }
        Object[] directXScript = findClusterClickScript(widgets, directX, GraphicsModeProfile.DIRECTX_MODE);
        Object[] openGlScript = findClusterClickScript(widgets, openGl, GraphicsModeProfile.OPENGL_MODE);
        int sourceMode = GraphicsModeProfile.DIRECTX_MODE;
        Object[] source = directXScript;
        Object[] sourceComponent = openGlScript;
        int sourceComponentMode = GraphicsModeProfile.OPENGL_MODE;
        if (source == null) {
            sourceMode = GraphicsModeProfile.OPENGL_MODE;
            source = openGlScript;
            sourceComponent = directXScript;
            sourceComponentMode = GraphicsModeProfile.DIRECTX_MODE;
        }
        if (source == null) {
            return;
        }
        // The first script element is taken as the script id, or -1 if it is not an Integer.
        rendererScriptId = source[0] instanceof Integer ? ((Integer) source[0]).intValue() : -1;

        Object[] confirmationScript = cloneWithToolkit(source, sourceMode, sourceComponent, sourceComponentMode,
                GraphicsModeProfile.SAFE_MODE);
        // Every receiver gets its own copy, so a later change to one widget's array leaves the
        // others as they are.
        safe.ops = cloneArray(confirmationScript);

        // Nearby widgets that already carry a script are overwritten first; only if none exists do
        // nearby unlabelled widgets receive the script.
        boolean copiedFromSafeCluster = false;
        for (int i = 0; i < widgets.length; i++) {
            InterfaceDefinition widget = widgets[i];
            if (widget == null || widget == safe || !isNear(widget, safe, 105, 35) || widget.ops == null) {
                continue;
            }
            widget.ops = cloneArray(confirmationScript);
            copiedFromSafeCluster = true;
        }
        if (!copiedFromSafeCluster) {
            for (int i = 0; i < widgets.length; i++) {
                InterfaceDefinition widget = widgets[i];
                if (widget != null && isNear(widget, safe, 105, 35) && primaryText(widget) == null) {
                    widget.ops = cloneArray(confirmationScript);
                }
            }
        }
    }

    /**
     * Returns the nearby widget's own ops array, not a copy, from the first widget whose arguments
     * include the toolkit id; null if none.
     */
    private static Object[] findClusterClickScript(InterfaceDefinition[] widgets, InterfaceDefinition anchor,
            int toolkit) {
        for (int i = 0; i < widgets.length; i++) {
            InterfaceDefinition widget = widgets[i];
            if (widget == null || !isNear(widget, anchor, 105, 35)) {
                continue;
            }
            if (containsToolkitArgument(widget.ops, toolkit)) {
                return widget.ops;
            }
        }
        return null;
    }

    /**
     * Case-insensitive exact match against primaryText, so the first matching widget in array
     * order wins.
     */
    private static InterfaceDefinition findLabel(InterfaceDefinition[] widgets, String text) {
        for (int i = 0; i < widgets.length; i++) {
            InterfaceDefinition widget = widgets[i];
            if (widget != null && text.equalsIgnoreCase(primaryText(widget))) {
                return widget;
            }
        }
        return null;
    }

    /**
     * The fragment must be lower case because it is compared with lowercased text.
     */
    private static InterfaceDefinition findLabelContaining(InterfaceDefinition[] widgets, String fragment) {
        for (int i = 0; i < widgets.length; i++) {
            InterfaceDefinition widget = widgets[i];
            String text = widget == null ? null : primaryText(widget);
            if (text != null && text.toLowerCase().indexOf(fragment) != -1) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Centres are compared: anchor x 100 width 50 gives 125 and widget x 200 width 40 gives 220, a
     * gap of 95, within 105, so it is near if the parents match and the vertical gap is at most
     * 35.
     */
    private static boolean isNear(InterfaceDefinition widget, InterfaceDefinition anchor, int maxDx, int maxDy) {
        int anchorX = anchor.x + Math.max(1, anchor.width) / 2;
        int anchorY = anchor.y + Math.max(1, anchor.height) / 2;
        int x = widget.x + Math.max(1, widget.width) / 2;
        int y = widget.y + Math.max(1, widget.height) / 2;
        return widget.parentId == anchor.parentId
                && Math.abs(x - anchorX) <= maxDx
                && Math.abs(y - anchorY) <= maxDy;
    }

    private static boolean containsToolkitArgument(Object[] script, int toolkit) {
        if (script == null) {
            return false;
        }
        // Index 0 is the script id, so only later Integer arguments are compared.
        for (int i = 1; i < script.length; i++) {
            Object value = script[i];
            if (value instanceof Integer && ((Integer) value).intValue() == toolkit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers an index where the source holds sourceMode while the other script holds
     * sourceComponentMode: with [s, 3, 3, 7] against [s, 3, 1, 7], only index 2 qualifies and
     * becomes 0.
     */
    private static Object[] cloneWithToolkit(Object[] source, int sourceMode, Object[] sourceComponentScript,
            int sourceComponentMode, int targetMode) {
        Object[] clone = cloneArray(source);
        boolean replaced = false;
        for (int i = 1; i < clone.length; i++) {
            Object value = clone[i];
            Object componentValue = sourceComponentScript != null && i < sourceComponentScript.length
                    ? sourceComponentScript[i] : null;
            if (value instanceof Integer && componentValue instanceof Integer
                    && ((Integer) value).intValue() == sourceMode
                    && ((Integer) componentValue).intValue() == sourceComponentMode) {
                clone[i] = new Integer(targetMode);
                toolkitArgument = i;
                replaced = true;
            }
        }
        // Fallback replaces just the first argument equal to sourceMode; with no match the copy
        // comes back unchanged.
        if (!replaced) {
            for (int i = 1; i < clone.length; i++) {
                Object value = clone[i];
                if (value instanceof Integer && ((Integer) value).intValue() == sourceMode) {
                    clone[i] = new Integer(targetMode);
                    toolkitArgument = i;
                    break;
                }
            }
        }
        return clone;
    }

    /**
     * A shallow copy: elements are shared, but replacing an entry affects only this array.
     */
    private static Object[] cloneArray(Object[] source) {
        Object[] clone = new Object[source.length];
        System.arraycopy(source, 0, clone, 0, source.length);
        return clone;
    }

    /**
     * Returns the first non-blank of text, name, altText and tooltip untrimmed, so " Save" does
     * not equal "Save".
     */
    private static String primaryText(InterfaceDefinition widget) {
        if (isMeaningful(widget.text)) {
            return widget.text;
        }
        if (isMeaningful(widget.name)) {
            return widget.name;
        }
        if (isMeaningful(widget.altText)) {
            return widget.altText;
        }
        if (isMeaningful(widget.tooltip)) {
            return widget.tooltip;
        }
        return null;
    }

    private static boolean isMeaningful(String text) {
        return text != null && text.trim().length() > 0;
    }

    private static void clearText(InterfaceDefinition widget) {
        // Blank strings fail isMeaningful, so primaryText gives null for this widget afterwards.
        widget.text = "";
        widget.name = "";
        widget.altText = "";
        widget.tooltip = "";
    }
}
