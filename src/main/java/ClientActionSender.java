/**
 * Sends a command packet that carries a text and a target id. It can also run a plane check, which
 * either shifts the scene origin or updates the minimap and syncs when the plane has changed.
 */
final class ClientActionSender {
    static final void processClientState(int seed) {
        stateCheckCount++;
        // The origin shifts only when the feature is not allowed for the current target and
        // clientZ differs from expectedZ (0).
        if (!PreferencesHolder.preferences.isFeatureAllowed(TargetHolder.targetId,-115) && LogicalViewport.clientZ != expectedZ) {
            SceneModule.shiftSceneOrigin(false, -127, KeyStream.sceneY, 11, SceneCoords.sceneX);
        } else {
            OriginNode.updateMinimap(0, ComponentDrawer.renderContext);
            // The divisor (seed + 30) / 36 is 0 for seeds from -65 to 5, so those seeds throw
            // ArithmeticException. The call below passes -66, which gives -36 / 36 = -1.
            int tmp = -12 % ((seed - -30) / 36);
            if (ViewportState.lastZ != LogicalViewport.clientZ) TickHolder.sync((byte) -124);
        }
    }

    static final void sendNamedCommand(int marker, String commandText, int targetId) {
        ColourSpriteOperation.createPacket((byte) 118, IntegerNode.commandOpcode);
        InterfaceRenderer.renderCalls++;
        chatSendCount++;
        // Write order is a size byte, one more than measureString reports for the text, then the
        // target id, then the text.
        MapBaseX.outgoing.writeByte(1 + StringUtil.measureString(1, commandText));
        if (marker != 360) ClientActionSender.processClientState(-66);
        MapBaseX.outgoing.writeByteS((byte) 116, targetId);
        MapBaseX.outgoing.writeString(commandText);
    }

    static int clickCount;

    static int stateCheckCount;
    static int chatSendCount;
    static int expectedZ = 0;
}
