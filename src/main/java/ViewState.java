import java.awt.Color;

/**
 * Links view states into a capped stack headed by ViewStackHead.activeView, and hosts static
 * helpers for the game canvas, the login name, connection info and a framed text box. pushState
 * makes this the head and keeps the old head in previousView, while
 * MouseListenerImplementation.stackSize counts pushes up to 500.
 */
final class ViewState {
	static int defaultScale;
	ViewState next;
	SceneEntity entity;

    static int miscCount;

    static int pushStateCount;

    static int drawTextBoxCount;

    static int maskLow7BitsCount;

    static int recreateCanvasCount;

    static int readConnectionInfoCount;

    static final int maskLow7Bits(int i, int check) {
        maskLow7BitsCount++;
        int unused = 114 % ((check - -46) / 60);
        // Keeps the low 7 bits, so 200 gives 72.
        return 127 & i;
    }

    static final void recreateCanvas(byte i) {

        recreateCanvasCount++;
        MouseInputHolder.mouseInput.clearState(-1);
        // Old input handlers are shut down before the client is reinitialised, then new ones are
        // bound to the same canvas and currentRegion is reset to -1.
        if (i >= 113) {
            KeyboardInputHolder.keyboardInput.shutdown(-4);
            ClientHolder.client.reinitialize(false);
            CanvasHolder.gameCanvas.setBackground(Color.black);
            MapLoaderSub.currentRegion = -1;
            MouseInputHolder.mouseInput = (MouseInputFactory.create
                    (CanvasHolder.gameCanvas, true));
            KeyboardInputHolder.keyboardInput
                    = (KeyboardInputFactory.createNamedView
                    (true, CanvasHolder.gameCanvas, (byte) (-10)));
        }
    }

    static String loginUsername = "";

    final void pushState(int i) {
        pushStateCount++;
        // Pushes are ignored once 500 are counted, bounding the chain of previousView links.
        if (MouseListenerImplementation.stackSize < 500) {
            renderState = null;
            stackDepth = 0;
            previousView = ViewStackHead.activeView;
            if (i != -19611)
                pushState(-19611);
            ViewStackHead.activeView = this;
            MouseListenerImplementation.stackSize++;
        }
    }

    int stackDepth;
    NodeEntry node;

    static final ConnectionInfo readConnectionInfo(
            StreamBuffer buffer, byte i) {

        readConnectionInfoCount++;
        // Reads one int from the buffer and wraps it in a ConnectionInfo.
        int opcode = buffer.readInt();
        if (i <= 78)
            loginUsername = null;
        return new ConnectionInfo(opcode);
    }

    ViewState previousView;
    RenderState renderState;

    static final void drawTextBox(String title, TextRenderer layoutManager, int check, boolean bool) {
        drawTextBoxCount++;
        int pad = 4;
        if (check < 33)
            clearLoginUsername(-23);
        // With pad 4 the text sits at (10, 10) and the box starts at (6, 6), 8 wider and taller
        // than the text.
        int posX = 6 - -pad;
        int posY = 6 + pad;
        int textWidth = Fonts.menuFont.measureWidth(250, title, null, 0);
        int textHeight = Fonts.menuFont.measureHeight(title, null, false, 250) * 13;
        ComponentDrawer.renderContext.C(
                posX - pad, posY - pad, textWidth + pad + pad,
                textHeight - (-pad + -pad), -16777216, 0);
        ComponentDrawer.renderContext.drawRect(
                -pad + posX, -pad + posY,
                pad + (textWidth + pad),
                pad + pad + textHeight, -1, 0);
        layoutManager.drawWrappedTextAligned
                (null, 1, textHeight, textWidth, title, (byte) -61, 0, 1, 0,
                        null, null, posX, 0, -1, -1, posY);
        // Marks the same rectangle dirty so it is redrawn.
        SceneLimits.markDirty(pad + textHeight
                + pad, posY - pad, posX + -pad, pad + textWidth + pad, -29041);
        // When bool is set, the box is committed at once; the earlier suspension state is restored
        // in finally, also when ExceptionSub ends the call early.
        if (bool) {
            boolean presentationSuspended = GraphicsTransitionGate.isPresentationSuspended();

            try {
                GraphicsTransitionGate.setPresentationSuspended((presentationSuspended
                        || (GraphicsTransitionGate.shouldSuspendLoadingPresentation
                        (bool))));

                ComponentDrawer.renderContext.commit();

                GraphicsTransitionGate.markImmediateLoadingPresented();

                GraphicsTransitionGate.requestLoadingRefresh();
            } catch (ExceptionSub exception) {
                return;
            } finally {
                GraphicsTransitionGate.setPresentationSuspended(presentationSuspended);
            }
        }

    }

    public static void clearLoginUsername(int i) {
        if (i != -32472)
            loginUsername = null;

        // Clears the name whatever i is.
        loginUsername = null;
    }
}
