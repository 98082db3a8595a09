/**
 * Base for transformers that turn one reference node into another, with static helpers for mobile
 * movement, NPC sound removal, URL opening and a matrix row sample. updateNpcMovement interpolates
 * a forced move between its start and end tiles and sets facing from the direction.
 * removeOverlayFor stops and unlinks the first sound node attached to an NPC. openUrl chooses a
 * browser launch mode from the operating system and applet parameters.
 */
abstract class ValueTransformer {
	static float timeFactor;
	static int calcCount;
	static int openLinkCount;
	static int moveCount;
	static int attackCount;
	static int removeCount;

	static final void updateNpcMovement(Mobile sub, byte flag) {
		moveCount++;
		int update = 0;
		// ~thirdAnimationId != 0 means thirdAnimationId != -1. While such an animation waits for its next
		// frame, the position is not recomputed.
		if (GameClock.defaultCounter != sub.forceMoveEndCycle && ~sub.thirdAnimationId != 0 && 0 == sub.thirdAnimationDelay) {
			LocRouteDef route = ClientConstants.soundConfig.getRoute(sub.thirdAnimationId, (byte) 83);
			if (route.useAltFlags || sub.thirdFrameTick - -1 > route.baseIndices[sub.thirdFrame]) {
				update = 1;
			}
		} else {
			update = 1;
		}
		if (update != 0) {
			int span = sub.forceMoveEndCycle + -sub.forceMoveStartCycle;
			int remaining = -sub.forceMoveStartCycle + GameClock.defaultCounter;
			int baseX = sub.forceMoveStartY * 512 - -(sub.getScale(-25747) * 256);
			int targetZ = sub.forceMoveStartX * 512 - -(256 * sub.getScale(-25747));
			int baseY = sub.forceMoveEndY * 512 - -(256 * sub.getScale(-25747));

			// Position is (start × (span − elapsed) + end × elapsed) / span, with tiles turned
			// into world centres (×512 plus 256 × scale). For example, start 5120, end 6144, span
			// 10 and elapsed 5 give 5632. worldX uses the X tiles and worldZ uses the Y tiles.
			sub.worldX = ((-remaining + span) * targetZ - -((512 * sub.forceMoveEndX - -(sub.getScale(-25747) * 256)) * remaining)) / span;
			sub.worldZ = ((span + -remaining) * baseX - -(remaining * baseY)) / span;
		}
		sub.stepCounter = 0;
		// Directions 0 to 3 face 8192, 12288, 0 and 4096. Any other value leaves facing unchanged.
		if (sub.forceMoveDirection == 0) {
			sub.setFacing(8192, 0, false);
		}
		if (sub.forceMoveDirection == 1) {
			sub.setFacing(12288, 0, false);
		}
		if (sub.forceMoveDirection == 2) {
			sub.setFacing(0, 0, false);
		}
		if (flag < 104) {
			timeFactor = 0.08616667F;
		}
		if (sub.forceMoveDirection == 3) {
			sub.setFacing(4096, 0, false);
		}
	}

	static final void removeOverlayFor(int guard, Npc sub) {

		if (guard > -18) {
			updateNpcMovement(null, (byte) 66);
		}

		removeCount++;
		// Only the first node whose npc matches is removed. Its stream is taken off the mixer
		// before the node is unlinked.
		NpcSoundNode node = (NpcSoundNode) NpcSounds.activeSounds.cursorFirst((byte) 82);
		while (node != null) {

			if (node.npc != sub) {
				node = (NpcSoundNode) NpcSounds.activeSounds.cursorNext(-20740);
				continue;
			}
			if (node.stream != null) {
				SoundMixer.mixer.removeStream(node.stream);
				node.stream = null;
			}
			node.unlink(30604);
			break;
		}
	}

	static final void openUrl(ClientInfo info, boolean fallbackAllowed, String url, boolean browserMode, int guard) {
		openLinkCount++;
		if (ClientExternalLinkGuard.shouldBlock(url)) {
			return;
		}
		if (browserMode) {
			// On Windows with a launchable browser, unless the haveie6 parameter is "1", mode 0 is
			// launched and the request, URL and info are kept in static fields. On Mac, when
			// havefirefox is "1" and fallbackAllowed is set, mode 1 is launched. Otherwise mode 2
			// is used, or mode 3 when browserMode is false.
			if (ClientInfo.osName.startsWith("win") && info.canLaunchBrowser) {
				String value = null;
				if (AppletHolder.applet != null) {
					value = AppletHolder.applet.getParameter("haveie6");
				}
				if (value == null || !value.equals("1")) {
					AsyncRequest request = BrowserLauncher.launchUrl(url, 126, 0, info);
					OpcodeCache.pendingUrl = url;
					SceneStateReset.pendingRequest = request;
					SpriteAnimationDef.pendingClientInfo = info;
					return;
				}
			}
			if (ClientInfo.osName.startsWith("mac")) {
				String value = null;
				if (AppletHolder.applet != null) {
					value = AppletHolder.applet.getParameter("havefirefox");
				}
				if (value != null && value.equals("1") && fallbackAllowed) {
					BrowserLauncher.launchUrl(url, 126, 1, info);
					return;
				}
			}

			BrowserLauncher.launchUrl(url, 127, 2, info);
		} else {
			BrowserLauncher.launchUrl(url, 126, 3, info);
		}
		if (guard < 53) {
			removeOverlayFor(61, null);
		}
	}

	static final float sampleTransform(int index, float y, boolean recurse, float z, float x) {
		calcCount++;
		if (recurse) {
			sampleTransform(index, 0.3085077F, false, 0.18710095F, -1.1461229F);
		}
		// Returns the dot product of row index of transformRows with (x, y, z).
		float[] coeffs = SequenceLoader.transformRows[index];
		return z * coeffs[2] + (coeffs[0] * x + coeffs[1] * y);
	}

	abstract ReferenceNode transform(byte flag, ReferenceNode entry);
}
