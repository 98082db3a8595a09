/*
 * A GL array buffer whose overrides forward to the shared buffer base class, each guarded by a
 * sentinel argument and each counted in a static field. The same class holds three static routines
 * that share only static state in other classes. projectUvFromMatrix turns a world offset into a
 * texture coordinate and leaves the result in two static fields for the caller to read.
 * processGameTick runs one client tick: it polls input, appends packets to MapBaseX.outgoing,
 * applies queued interface and variable events, drains three script queues in a fixed order, and
 * then writes the outgoing bytes to the connection. resolvePendingEntries turns names into ids
 * with one lookup request at a time, resuming where the last call stopped.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Source;

import java.io.IOException;

/**
 * Registered with the base class under the array-buffer target, so vertex data bound through it is
 * used as vertex attributes.
 */
final class GlArrayBuffer extends GlBufferObject implements VertexBuffer {
    /**
     * Each counter below goes up by one inside a single method. resolveCount counts every call to
     * resolvePendingEntries, even calls that return at the guard.
     */
    static int resolveCount;

    /**
     * Counts every flush call, including those that return early without reaching the base class.
     */
    static int flushCount;

    /**
     * Counts uploadSource calls. The count goes up after the base upload returns, so an upload
     * that throws is not counted.
     */
    static int uploadCount2;

    /**
     * Counts only getSize calls that pass the 54 guard. The early return of 30 is not counted.
     */
    static int componentCountCalls;

    static int gameTickCount;

    static int pendingCount;

    static int releaseCount3;

    /**
     * Incremented on every projectUvFromMatrix call, whatever the projection mode.
     */
    static int uvProjectCount;

    static int flushCount3;

    /**
     * Counts only map calls that pass the 67 guard and reach the base class.
     */
    static int mapCount3;

    /**
     * Projects the offset of a vertex from a reference point through a 3x3 row-major matrix. Only
     * mode 4825 produces output. That mode wraps the horizontal angle into u and uses the
     * projected height for v. With any other mode, TexCoordU.projectedU and TexCoordV.projectedV
     * keep whatever values they held before the call.
     */
    static final void projectUvFromMatrix(float uScale, int worldX, int worldZ, int worldY, int projectionMode, int localX, int localZ, int localY, float[] projectionMatrix, float uvOffset, int rotationStep) {
        uvProjectCount++;

        int dx = worldX - localX;
        // The Y difference is taken the other way round from X and Z (local minus world), so the
        // vertical axis is flipped before projection.
        int dy = localY - worldY;
        int dz = worldZ - localZ;

        // Each output is the dot product of the offset with one matrix row: elements 0-2 give
        // projX, 3-5 give projY, and 6-8 give projW.
        float projX = dx * projectionMatrix[0] + dy * projectionMatrix[1] + dz * projectionMatrix[2];
        float projY = dx * projectionMatrix[3] + dy * projectionMatrix[4] + dz * projectionMatrix[5];
        float projW = dx * projectionMatrix[6] + dy * projectionMatrix[7] + dz * projectionMatrix[8];

        if(projectionMode == 4825) {
            // atan2 returns an angle in (-pi, pi]. Dividing by 2*pi and adding 0.5 maps it into
            // (0, 1]. For example, projX 0 and projW 1 give an angle of 0, so u is 0.5; projX 1
            // and projW 0 give pi/2, so u is 0.75.
            float u = (float) Math.atan2(projX, projW) / 6.2831855F + 0.5F;
            // The scale is applied only when it is not exactly 1, so the usual case skips the
            // multiply.
            if(uScale != 1.0F) {
                u *= uScale;
            }

            // v does not wrap: with projY 0.3 and offset 0.1 it is 0.9, and values above 1 or
            // below 0 are kept as they are.
            float v = 0.5F + projY + uvOffset;

            // Steps 1 to 3 rotate (u, v) by 90, 180 and 270 degrees. For u 0.25 and v 0.75, step 1
            // gives (-0.75, 0.25), step 2 gives (-0.25, -0.75) and step 3 gives (0.75, -0.25). Any
            // other step leaves the pair unchanged.
            if(rotationStep == 1) {
                float tmp = u;
                u = -v;
                v = tmp;
            } else if(rotationStep == 2) {
                u = -u;
                v = -v;
            } else if(rotationStep == 3) {
                float tmp = u;
                u = v;
                v = -tmp;
            }

            // The results go into static fields instead of a return value. A caller must read both
            // fields straight after the call, before another projection overwrites them.
            TexCoordV.projectedV = v;
            TexCoordU.projectedU = u;
        }
    }

    @Override
    public final boolean flush(boolean i) {
        flushCount++;

        // Passing false skips the base-class flush and still reports success.
        if(!i) {
            return true;
        }

        return super.flush(i);
    }

    @Override
    public final void deleteBuffer(byte i) {
        flushCount3++;
        super.deleteBuffer(i);
    }

    @Override
    public final Buffer map(boolean i, byte b) {
        // Any byte other than 67 returns null without mapping and without counting.
        if(b != 67) {
            return null;
        }

        mapCount3++;
        return super.map(i, (byte) 67);
    }

    /**
     * Runs one client tick. A pending reset, or the chat counter passing 750, ends the tick early.
     * Otherwise, while gameState is 10, packets are appended to MapBaseX.outgoing, events and
     * scripts are handled, and the buffer is flushed to the connection at the end. Several
     * arguments are derived from i: with i at 22190, i ^ 0x56ae is 0, i ^ 0x56da is 116, i - 22070
     * is 120 and i - 22190 is 0.
     */
    static final void processGameTick(int i) {
        gameTickCount++;

        // At most one extra instance is retired per tick, so a count of 3 falls to 1 over two
        // ticks.
        if(ClientInstances.instanceCount > 1) {
            TickRecord.unusedCounter = SessionState.sessionId;
            ClientInstances.instanceCount--;
        }

        // A pending reset consumes the whole tick: none of the input, packet or script work below
        // runs.
        if(TickFlags.resetPending) {
            TickFlags.resetPending = false;
            ChatHistoryManager.updateGameState((byte) 99);
        } else {
            if(!SceneFlags.sceneValid) {
                SceneRefresher.refreshScene((byte) -110);
            }

            // Polling stops when pollNext reports nothing more, or after 100 events, so a flood of
            // input is spread over several ticks.
            for(int polls = 0; polls < 100; polls++) {
                if(!InputPoller.pollNext(-32543)) {
                    break;
                }
            }

            long syncedTime = SceneGridReset.getSyncedTime(0);
            ClientPingMonitor.observeClientState(ClientState.gameState, syncedTime);

            // Only gameState 10 builds packets. Other states get just the scene refresh, input
            // polling and ping observation above.
            if(ClientState.gameState == 10) {
                // This packet is opened every tick while in state 10, whatever else is sent
                // afterwards.
                ColourSpriteOperation.createPacket((byte) 118, FrameOpcodes.frameOpcode);

                // Only one lookup request is in flight at a time. A new one is started only when
                // none exists and shouldQueuePing agrees. An existing one is polled until its
                // result is no longer -1 (~x != 0 is the same as x != -1).
                if(LookupTicker.pendingRequest == null) {
                    if(ClientPingMonitor.shouldQueuePing(ClientState.gameState, syncedTime, PingTimer.nextPingTime, false)) {
                        LookupTicker.pendingRequest = LookupServices.service.request(ServerConfig.activeServer.host, (byte) -124);
                    }
                } else if(~LookupTicker.pendingRequest.result != 0) {
                    ColourSpriteOperation.createPacket((byte) 118, LookupOpcodes.lookupResult);
                    MapBaseX.outgoing.writeShort(LookupTicker.pendingRequest.result);
                    LookupTicker.pendingRequest = null;
                    // The next ping is scheduled 30000 time units after the moment the result was
                    // sent, not after the moment it was requested.
                    PingTimer.nextPingTime = 30000L + SceneGridReset.getSyncedTime(i ^ 0x56ae);
                }

                MouseEventNode sample = (MouseEventNode) InputState.mouseSamples.first(51);
                if(sample == null && MouseTimes.lastSampleTime < SceneGridReset.getSyncedTime(0) + -2000L) {
                    /* empty */
                }

                if(sample != null) {
                    // The gap since the previous sample is counted in steps of 50 and capped at
                    // 32767, so it fits in the low 15 bits of the short written below.
                    long l = (sample.getTime(100) - MouseDeltaState.lastMouseTime) / 50L;
                    if(l > 32767L) {
                        l = 32767L;
                    }
                    MouseDeltaState.lastMouseTime = sample.getTime(125);

                    // Both coordinates are clamped to 0..65535 so each fits in 16 bits of the
                    // packed int.
                    int mouseX = sample.getX((byte) -31);
                    if(mouseX < 0) {
                        mouseX = 0;
                    } else if(mouseX > 65535) {
                        mouseX = 65535;
                    }

                    int mouseY = sample.getY(1);
                    if(mouseY < 0) {
                        mouseY = 0;
                    } else if(mouseY > 65535) {
                        mouseY = 65535;
                    }

                    int rightButton = 0;
                    if(sample.getButton((byte) -44) == 2) {
                        rightButton = 1;
                    }

                    MousePacketStats.sentCount++;

                    int delta = (int) l;
                    ColourSpriteOperation.createPacket((byte) 118, MouseOpcodes.mouseClick);
                    // Bit 15 carries the right-button flag and bits 0-14 carry the time gap. A
                    // right click 10 steps after the last one writes 32768 | 10 = 32778.
                    MapBaseX.outgoing.writeShortA(1464076016, (rightButton << 15) | delta);
                    // X sits in the high 16 bits and Y in the low 16. For x 300 and y 200 the
                    // value is 300 * 65536 + 200 = 19661000.
                    MapBaseX.outgoing.writeInt1((byte) -44, (mouseX << 16) | mouseY);
                }

                if(KeyRecorder.keyCount > 0) {
                    ColourSpriteOperation.createPacket((byte) 118, KeyOpcodes.keyEvents);
                    EventQueues.pendingFrameCount++;

                    // Each key takes 3 bytes (one code byte and one delay short), so the length
                    // byte is keyCount * 3. Four keys give 12.
                    MapBaseX.outgoing.writeByte(KeyRecorder.keyCount * 3);

                    for(int index = 0; KeyRecorder.keyCount > index; index++) {
                        KeyInput node = ClientArrays.keyInputs[index];
                        long nodeTime = node.getTime((byte) 123);

                        // The delay is measured from the previous key, in steps of 50, and capped
                        // at 65535 so it fits in the unsigned short. lastKeyTime is updated before
                        // the cap, so a capped delay does not carry over to the next key.
                        long deltaTime = (nodeTime - KeyTimes.lastKeyTime) / 50L;
                        KeyTimes.lastKeyTime = node.getTime((byte) 106);

                        if(deltaTime > 65535L) {
                            deltaTime = 65535L;
                        }

                        MapBaseX.outgoing.writeByte(node.getKeyCode(false));
                        MapBaseX.outgoing.writeShort((int) deltaTime);
                    }
                }

                // This countdown throttles camera packets. After a send it is set to 20 and drops
                // by one each tick, so at most one camera packet goes out every 20 ticks even when
                // the camera keeps moving.
                if(ClientPackets.zeroValue > 0) {
                    ClientPackets.zeroValue--;
                }

                if(CameraMoveFlag.moved && ClientPackets.zeroValue <= 0) {
                    CameraMoveFlag.moved = false;
                    ClientPackets.zeroValue = 20;
                    PacketStats.cacheHits++;

                    ColourSpriteOperation.createPacket((byte) 118, CameraOpcodes.cameraMoved);
                    // Pitch and yaw are sent shifted right by 3, so a yaw of 1024 goes out as 128
                    // and the lowest 3 bits are lost.
                    MapBaseX.outgoing.writeShort((int) GameInputStream.cameraPitch >> 3);
                    MapBaseX.outgoing.writeLEShort((int) CameraYaw.yaw >> 3, 255);
                }

                // Sends 1 only when the window is focused and focus has not yet been reported, so
                // a focus gain is sent once and not every tick.
                if(FocusState.focused && (!FocusReport.reportedFocus ? true : false)) {
                    FocusReport.reportedFocus = true;
                    FocusStats.sentCount++;

                    ColourSpriteOperation.createPacket((byte) 118, ClientPackets.focusChanged);
                    MapBaseX.outgoing.writeByte(1);
                }

                // The ternary expression equals reportedFocus, so this sends 0 once when focus is
                // lost after a gain was reported.
                if(!FocusState.focused && (!FocusReport.reportedFocus ? true : false) != true) {
                    FocusReport.reportedFocus = false;
                    FocusStats.sentCount++;

                    ColourSpriteOperation.createPacket((byte) 118, ClientPackets.focusChanged);
                    MapBaseX.outgoing.writeByte(0);
                }

                // Settings are sent once, until something clears ClientSettingsState.sent again.
                if(!ClientSettingsState.sent) {
                    ColourSpriteOperation.createPacket((byte) 118, SettingsOpcodes.settings);
                    LevelCache.cachedLevel++;
                    // The zero byte is a length placeholder. start is taken after it, so
                    // setVarByte below writes just the length of the settings bytes. Twelve bytes
                    // of settings put 12 in the placeholder.
                    MapBaseX.outgoing.writeByte(0);

                    int start = MapBaseX.outgoing.position;
                    // With i at 22190 the argument is -15195. The temporary buffer collects the
                    // settings before they are copied into outgoing.
                    StreamBuffer clientValues = new StreamBuffer(DebugFlag.settingsBufferSize(i - 37385));
                    PreferencesHolder.preferences.writeSettings(clientValues, (byte) 56);

                    MapBaseX.outgoing.write(clientValues.buffer, 0, clientValues.position);
                    MapBaseX.outgoing.setVarByte(-12951, MapBaseX.outgoing.position + -start);

                    ClientSettingsState.sent = true;
                }

                // The camera update runs only when tiles exist. frameCounter 2 and 3 pick
                // different routines, and any other value skips both.
                if(SceneTileGrid.tiles != null) {
                    if(CameraState.frameCounter == 2) {
                        OrbitCamera.update((byte) -122);
                    } else if(CameraState.frameCounter == 3) {
                        ConfigKeyTableG.updateCameraAngles(2);
                    }
                }

                // The active flag is consumed each tick. When no yaw input arrived, the speed
                // halves, so 8 becomes 4, then 2, then 1 over idle ticks. Pitch below follows the
                // same rule with its test inverted.
                if(YawInput.active) {
                    YawInput.active = false;
                } else {
                    CameraMotion.yawSpeed /= 2.0F;
                }

                if(!PitchInput.active) {
                    InputState.pitchSpeed /= 2.0F;
                } else {
                    PitchInput.active = false;
                }

                ClientActionSender.processClientState(25);

                // gameState is checked again because processClientState may have moved the client
                // out of state 10. Everything from here to the flush runs only in state 10.
                if(ClientState.gameState == 10) {
                    SceneCamera.resetSceneCamera((byte) 79);
                    ConfigKeyTableAA.updateEffects((byte) 110);
                    WidgetTimers.tick(false);
                    ActionQueues.runPending(-119);

                    ChatState2.chatMode++;
                    // Once the counter passes 750, the game state is updated and the tick returns
                    // at once. Events, scripts and the final flush are skipped for that tick.
                    if(ChatState2.chatMode > 750) {
                        ChatHistoryManager.updateGameState((byte) 108);
                        return;
                    }

                    TextureCombiner.refreshScreenSprites((byte) -94);
                    LookupTicker.tick(i ^ 0x56da);
                    NamedQueueEntry.decrementTimers((byte) -119);

                    // The first call passes true and the later calls pass false. Each id returned
                    // is applied, then recorded in a 32-slot ring (count & 31), so the 33rd change
                    // overwrites slot 0. -1 ends the loop.
                    int incomingEvent = SlotHolderG.varpCache.expireEntries(false, true);
                    while(incomingEvent != -1) {
                        Texture2D.applyVarbitValue(incomingEvent, 107);
                        ClientArrays.changedVarbits[BitMath.and(ToolkitConstants.varbitChangeCount++, 31)] = incomingEvent;
                        incomingEvent = SlotHolderG.varpCache.expireEntries(false, false);
                    }

                    // Event types: 1 varp value, 2 string, 3 text, 4 model, 5 animation, 6 colour,
                    // 7 hidden, 8 rotation and zoom, 9 item, 10 model offset and Z rotation, 11
                    // position, 12 scroll, 14 sprite, 15 map flag, 16 font. Type 13 and any type
                    // above 16 match no branch and are dropped. Most branches mark the component
                    // for redraw only when a value actually changes.
                    for(ClientEvent event = MeshBufferSlot.acquireFromPool(65280); event != null; event = MeshBufferSlot.acquireFromPool(65280)) {
                        int eventId = event.getType(false);
                        int eventPid = event.getTarget((byte) 31);

                        if(eventId == 1) {
                            int value = event.arg1;
                            // The quick-prayer and prayer-visual syncs run for every type-1 event.
                            // The varp array, its persistence flag and the 32-slot change ring are
                            // updated only when the id is inside the array's bounds.
                            client.syncQuickPrayerMask(eventPid, value);

                            if(eventPid >= 0 && eventPid < VarpValues.values.length) {
                                VarpValues.values[eventPid] = value;
                                // Or-ing the persistence flag keeps dirty set once any persistent
                                // varp changes. PreferencesHolder.save then runs later in the
                                // tick, at most once per 60000 units.
                                PreferenceState.dirty |= MiscUtils.persistentVarps[eventPid];
                                ClientConstants.changedVarps[BitMath.and(VarpChanges.changeCount++, 31)] = eventPid;
                            }

                            PrayerVisualSync.sync(eventPid, value);
                        } else if(eventId != 2) {
                            if(eventId == 3) {
                                InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);
                                if(!event.text.equals(rsInterface.text)) {
                                    rsInterface.text = event.text;
                                    Bounds.markLoaded(rsInterface, 0);
                                }
                            } else if(eventId == 4) {
                                InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);
                                int mediaType = event.arg1;
                                int eventData1 = event.arg2;
                                int eventData2 = event.arg3;

                                // Type, id and sub-id are compared as a group, and all three are
                                // rewritten if any one of them differs.
                                if(rsInterface.modelType != mediaType || eventData1 != rsInterface.modelId || eventData2 != rsInterface.mediaSubId) {
                                    rsInterface.modelId = eventData1;
                                    rsInterface.mediaSubId = eventData2;
                                    rsInterface.modelType = mediaType;
                                    Bounds.markLoaded(rsInterface, 0);
                                }
                            } else if(eventId != 5) {
                                if(eventId == 6) {
                                    int eventData = event.arg1;
                                    // 15-bit colour widened to 24-bit RGB
                                    int rgb = ((eventData & 31) << 3) + (((0x7f07 & eventData) >> 10 << 19) + (((eventData & 1020) >> 5) << 11));
                                    InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);

                                    if(rsInterface.color != rgb) {
                                        rsInterface.color = rgb;
                                        Bounds.markLoaded(rsInterface, 0);
                                    }
                                } else if(eventId == 7) {
                                    InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);
                                    boolean hidden = event.arg1 == 1;

                                    // !hidden == hidden holds only when the stored flag differs
                                    // from the new one, so redraw is triggered only on a real
                                    // change.
                                    if(!rsInterface.hidden == hidden) {
                                        rsInterface.hidden = hidden;
                                        Bounds.markLoaded(rsInterface, 0);
                                    }
                                } else if(eventId == 8) {
                                    InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);

                                    if(event.arg1 != rsInterface.rotationX
                                    || event.arg2 != rsInterface.rotationY
                                    || rsInterface.zoom != event.arg3) {
                                        rsInterface.zoom = event.arg3;
                                        rsInterface.rotationX = event.arg1;
                                        rsInterface.rotationY = event.arg2;

                                        // When the component shows an item (itemId not -1), zoom
                                        // is scaled by 32 over the model's base width, or over its
                                        // height if the width is not positive. Zoom 1000 with base
                                        // width 64 becomes 500. If both are 0 the zoom is left
                                        // unscaled.
                                        if(~rsInterface.itemId != 0) {
                                            if(rsInterface.modelBaseWidth <= 0) {
                                                if(rsInterface.modelBaseHeight > 0) {
                                                    rsInterface.zoom = rsInterface.zoom * 32 / rsInterface.modelBaseHeight;
                                                }
                                            } else {
                                                rsInterface.zoom = rsInterface.zoom * 32 / rsInterface.modelBaseWidth;
                                            }
                                        }

                                        Bounds.markLoaded(rsInterface, i - 22190);
                                    }
                                } else if(eventId == 9) {
                                    InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);

                                    if(rsInterface.itemId != event.arg1 || event.arg2 != rsInterface.itemAmount) {
                                        rsInterface.itemId = event.arg1;
                                        rsInterface.itemAmount = event.arg2;
                                        Bounds.markLoaded(rsInterface, 0);
                                    }
                                } else if(eventId != 10) {
                                    if(eventId != 11) {
                                        if(eventId == 12) {
                                            InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);
                                            int scroll = event.arg1;

                                            // Unlike the other branches, this one checks for null,
                                            // and it acts only on type-0 components.
                                            if(rsInterface != null && rsInterface.type == 0) {
                                                // scroll is clamped to 0..scrollHeight - height.
                                                // With scrollHeight 300 and height 100, a request of
                                                // 250 becomes 200 and -5 becomes 0. If the content
                                                // is shorter than the view, the upper bound is
                                                // negative and the result is 0.
                                                if(rsInterface.scrollHeight - rsInterface.height < scroll) {
                                                    scroll = rsInterface.scrollHeight - rsInterface.height;
                                                }

                                                if(scroll < 0) {
                                                    scroll = 0;
                                                }

                                                if(rsInterface.scrollY != scroll) {
                                                    rsInterface.scrollY = scroll;
                                                    Bounds.markLoaded(rsInterface, 0);
                                                }
                                            }
                                        } else if(eventId != 14) {
                                            if(eventId != 15) {
                                                if(eventId == 16) {
                                                    InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);
                                                    rsInterface.fontId = event.arg1;
                                                }
                                            } else {
                                                // Storing the flag coordinates has no component
                                                // target, so eventPid is not used here.
                                                HashTable.flagX = event.arg1;
                                                MarkerState.flagY = event.arg2;
                                                MapFlagState.flagSet = true;
                                            }
                                        } else {
                                            InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);
                                            rsInterface.spriteId = event.arg1;
                                        }
                                    } else {
                                        InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);
                                        // Position is written to both the current and base fields,
                                        // and both modes are reset to 0, so the new numbers are
                                        // used as given.
                                        rsInterface.x = (rsInterface.baseX = event.arg1);
                                        rsInterface.xMode = (byte) 0;

                                        rsInterface.y = (rsInterface.baseY = event.arg2);
                                        rsInterface.yMode = (byte) 0;

                                        Bounds.markLoaded(rsInterface, 0);
                                    }
                                } else {
                                    InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);
                                    if(rsInterface.modelOffsetX != event.arg1 || rsInterface.modelOffsetY != event.arg2 || event.arg3 != rsInterface.rotationZ) {
                                        rsInterface.modelOffsetY = event.arg2;
                                        rsInterface.rotationZ = event.arg3;
                                        rsInterface.modelOffsetX = event.arg1;
                                        Bounds.markLoaded(rsInterface, 0);
                                    }
                                }
                            } else {
                                InterfaceDefinition rsInterface = InterfaceLoader.getInterfaceDefinition(eventPid, (byte) 71);
                                // An animation id of -1 always restarts, even when unchanged. Any
                                // other id restarts only when it differs from the current one,
                                // from frame 0 with the next frame set to 1.
                                if(rsInterface.animationId != event.arg1 || event.arg1 == -1) {
                                    rsInterface.animationFrame = 0;
                                    rsInterface.nextAnimationFrame = 1;
                                    rsInterface.animationId = event.arg1;
                                    rsInterface.animationTick = 0;
                                    Bounds.markLoaded(rsInterface, 0);
                                }
                            }
                        } else {
                            // Strings are stored without a bounds check. The id is recorded in its
                            // own 32-slot change ring, indexed by count & 31.
                            ClientStrings.values[eventPid] = event.text;
                            RenderUtils.changedStrings[BitMath.and(31, StringChanges.count++)] = eventPid;
                        }
                    }

                    if(FlashState.pendingCount != 0) {
                        // The count grows by 20 each tick while flashes are pending. Starting from
                        // 0, it reaches 400 and clears the pending flashes after 20 ticks.
                        SyncClock.initCount += 20;

                        if(SyncClock.initCount >= 400) {
                            FlashState.pendingCount = 0;
                        }
                    }

                    TickCounters.flags++;

                    if(HoverState.releasedComponent != null) {
                        HoverTimer.unusedZero++;

                        // The released component is redrawn and cleared once the counter reaches
                        // 15.
                        if(HoverTimer.unusedZero >= 15) {
                            Bounds.markLoaded(HoverState.releasedComponent, i - 22190);
                            HoverState.releasedComponent = null;
                        }
                    }

                    // Hover, click and drag state is cleared before the scripts run, so scripts
                    // this tick start from no hover or target and can set them again.
                    ChatState3.hoveredComponent = null;
                    ClickTarget.component = null;
                    PairCheckerB.active = false;
                    DragState.dragging = false;

                    MenuTooltip.update(20, null, -1, -1);
                    ChatMessage.update(-1, null, -1, true);

                    if(!CursorLock.locked) {
                        Texture.cachedState = -1;
                    }

                    SceneGridReset.drawMinimap(-29745);

                    SessionState.sessionId++;

                    if(CoordReport.pending) {
                        SceneTileGrid.spareCounter++;
                        ColourSpriteOperation.createPacket((byte) 118, CoordOpcodes.coords);
                        // Plane goes in bits 28 and up, X in bits 14-27 and Y in bits 0-13. Plane
                        // 1 at (3200, 3200) gives 268435456 + 52428800 + 3200 = 320867456. X and Y
                        // must stay below 16384 or they spill into the next field.
                        MapBaseX.outgoing.writeInt1((byte) 119, (ReportedPlane.plane << 28) | (ConsoleInit.localX << 14) | ReportedCoords.localY);
                        CoordReport.pending = false;
                    }

                    // The queues are drained in a fixed order: every entry from
                    // EventQueues.scriptQueue first, then every entry from
                    // InterfaceScripts.pending, then every entry from CursorRegistry.scriptQueue.
                    // Only when the last one yields null does the tick go on to the remaining work
                    // and the flush.
                    while(true) {
                        ScriptEnvironment environment = (ScriptEnvironment) EventQueues.scriptQueue.first(i - 22070);
                        if(environment == null) {
                            while(true) {
                                environment = (ScriptEnvironment) InterfaceScripts.pending.first(46);
                                if(environment == null) {
                                    while(true) {
                                        environment = (ScriptEnvironment) CursorRegistry.scriptQueue.first(55);
                                        if(environment == null) {
                                            break;
                                        }

                                        InterfaceDefinition rsInterface = environment.component;
                                        // A script for a child component runs only if its parent
                                        // still lists this exact object at its index. Scripts for
                                        // children that were removed or replaced are skipped, and
                                        // the continue moves on to the next entry.
                                        if(rsInterface.componentIndex >= 0) {
                                            InterfaceDefinition parentComponent = InterfaceLoader.getInterfaceDefinition(rsInterface.parentId, (byte) 71);
                                            if(parentComponent == null || parentComponent.components == null || parentComponent.components.length <= rsInterface.componentIndex || rsInterface != parentComponent.components[rsInterface.componentIndex]) {
                                                continue;
                                            }
                                        }

                                        ScriptRunner.run(environment);
                                    }

                                    // No script claimed a hover this tick, so the tooltip
                                    // countdown restarts from 0.
                                    if(ChatState3.hoveredComponent == null) {
                                        TooltipTimer.ticks = 0;
                                    }

                                    if(ActiveDrag.component != null) {
                                        FilterMode.update((byte) 5);
                                    }

                                    // Requires rights above 0, both key checks passing and a
                                    // non-zero offset. The target plane is the player's plane
                                    // minus the offset, clamped to 0..3, so plane 0 with offset 1
                                    // gives 0.
                                    if(FaceBuffer.rights > 0 && KeyboardInputHolder.keyboardInput.runSteps(82, -123) && KeyboardInputHolder.keyboardInput.runSteps(81, -122) && TeleportTarget.planeOffset != 0) {
                                        int plane = -TeleportTarget.planeOffset + GameWorld.myPlayer.z;
                                        if(plane < 0) {
                                            plane = 0;
                                        } else if(plane > 3) {
                                            plane = 3;
                                        }

                                        // Both coordinates are absolute: base plus the player's
                                        // first path position (baseY - -posY is baseY + posY).
                                        GpuSprite.sendTeleportCommand(plane, MapBaseY.baseY - -GameWorld.myPlayer.posY[0], MapBaseX.baseX + GameWorld.myPlayer.posX[0], (byte) 48);
                                    }

                                    ConfigKeyTable.update(i - 22168);

                                    // All five shake timers advance by one each tick. Nothing here
                                    // resets them.
                                    for(int index = 0; index < 5; index++) {
                                        ShakeTimers.cycles[index]++;
                                    }

                                    if(PreferenceState.dirty) {
                                        // A save happens only when more than 60000 units have
                                        // passed since the last save, so bursts of changes are
                                        // written at most once per interval.
                                        if(-60000L + SceneGridReset.getSyncedTime(0) > OpacityConfig.lastSaveTime) {
                                            PreferencesHolder.save(87);
                                        }
                                    }

                                    for(NamedQueueEntry notice = (NamedQueueEntry) HeightClipData.notices.cursorFirst((byte) -112); notice != null; notice = (NamedQueueEntry) HeightClipData.notices.cursorNext(-20740)) {
                                        // Notices older than 5 whole seconds of synced time are
                                        // announced and unlinked. A positive sortKey uses the
                                        // online text, 0 uses the offline text, and a negative key
                                        // is unlinked with no message. Unlinking during the walk
                                        // relies on the list's cursor.
                                        if(-5L + SceneGridReset.getSyncedTime(0) / 1000L > notice.creationTime) {
                                            if(notice.sortKey > 0) {
                                                DebugFlag.launchUrl("", 5, "", notice.name + ClientBusyState.noticeOnline.getText(ClientConstants2.language, (byte) 127), 0, -117, "");
                                            }

                                            if(notice.sortKey == 0) {
                                                DebugFlag.launchUrl("", 5, "", notice.name + ClientBusyState.noticeOffline.getText(ClientConstants2.language, (byte) 126), 0, i - 22285, "");
                                            }

                                            notice.unlink(3553);
                                        }
                                    }

                                    ConfigIndex12.jitterTimer++;

                                    // The counter resets after passing 500, so a roll happens
                                    // every 501 ticks. The random value 0..7 is split into three
                                    // bits, and each set bit moves one offset by its current step.
                                    if(ConfigIndex12.jitterTimer > 500) {
                                        ConfigIndex12.jitterTimer = 0;
                                        int roll = (int) (Math.random() * 8.0);

                                        if((roll & 0x1) == 1) {
                                            JitterX.offset += JitterStepX.step;
                                        }

                                        if((roll & 0x2) == 2) {
                                            BitMasks.jitterY += CameraState.defaultDetail;
                                        }

                                        if((roll & 0x4) == 4) {
                                            JitterZ.offset += ClientArrays.version;
                                        }
                                    }

                                    // The direction checks run every tick, so each offset drifts
                                    // back and forth. X flips its step at -50 and 50, jitterY at
                                    // -55 and 55, and Z at -40 and 40. The steps become plus or
                                    // minus 2 for X and Y and plus or minus 1 for Z.
                                    if(JitterX.offset < -50) {
                                        JitterStepX.step = 2;
                                    }

                                    if(i != 22190) {
                                        processGameTick(22190);
                                    }

                                    if(BitMasks.jitterY < -55) {
                                        CameraState.defaultDetail = 2;
                                    }
                                    if(JitterX.offset > 50) {
                                        JitterStepX.step = -2;
                                    }

                                    if(BitMasks.jitterY > 55) {
                                        CameraState.defaultDetail = -2;
                                    }

                                    if(JitterZ.offset < -40) {
                                        ClientArrays.version = 1;
                                    }

                                    if(JitterZ.offset > 40) {
                                        ClientArrays.version = -1;
                                    }

                                    TickFlags.pooledCount++;
                                    // This works like the jitter above, with its own 501-tick
                                    // period and two bits: bit 1 moves the zoom jitter and bit 0
                                    // moves the angle jitter.
                                    if(TickFlags.pooledCount > 500) {
                                        TickFlags.pooledCount = 0;
                                        int roll = (int) (8.0 * Math.random());

                                        if((roll & 0x2) == 2) {
                                            CameraZoom.jitter += ZoomStep.step;
                                        }

                                        if((roll & 0x1) == 1) {
                                            AngleConstants.jitter += ClientState.defaultLevel;
                                        }
                                    }

                                    // The angle step flips at -60 and 60. The zoom step flips at
                                    // -20 and 10, so the zoom range is not symmetric.
                                    if(AngleConstants.jitter < -60) {
                                        ClientState.defaultLevel = 2;
                                    }
                                    if(AngleConstants.jitter > 60) {
                                        ClientState.defaultLevel = -2;
                                    }

                                    if(CameraZoom.jitter < -20) {
                                        ZoomStep.step = 1;
                                    }

                                    if(CameraZoom.jitter > 10) {
                                        ZoomStep.step = -1;
                                    }

                                    ConfigKeyTableY.unusedCounter++;
                                    // The counter is reset only when outgoing bytes are written
                                    // below. A keep-alive is therefore queued only after more than
                                    // 50 ticks with nothing sent, and it is queued on every such
                                    // tick until a flush succeeds.
                                    if(ConfigKeyTableY.unusedCounter > 50) {
                                        ColourSpriteOperation.createPacket((byte) 118, LaunchConfig.keepAlive);
                                        EventPool.spareCounter++;
                                    }

                                    if(PacketFactory.valuePacketPending) {
                                        EntityNode.sendValuePacket(1);
                                        PacketFactory.valuePacketPending = false;
                                    }

                                    try {
                                        // The whole outgoing buffer, from offset 0 to position, is
                                        // written in one call, and position is reset so the next
                                        // tick starts empty. With no connection, the bytes stay
                                        // queued and position keeps growing.
                                        if(AudioHandler.connection != null && MapBaseX.outgoing.position > 0) {
                                            TrafficStats.bytesSent += MapBaseX.outgoing.position;
                                            AudioHandler.connection.write(3, 0, MapBaseX.outgoing.position, MapBaseX.outgoing.buffer);
                                            MapBaseX.outgoing.position = 0;
                                            ConfigKeyTableY.unusedCounter = 0;
                                        }
                                    } catch(IOException ioexception) {
                                        // A write failure only changes the game state. position is
                                        // not reset, so the unsent bytes stay in the buffer.
                                        ChatHistoryManager.updateGameState((byte) 102);
                                    }
                                    return;
                                }

                                InterfaceDefinition rsInterface = environment.component;
                                if(rsInterface.componentIndex >= 0) {
                                    InterfaceDefinition parentComponent = InterfaceLoader.getInterfaceDefinition(rsInterface.parentId, (byte) 71);
                                    if(parentComponent == null || parentComponent.components == null || rsInterface.componentIndex >= parentComponent.components.length || rsInterface != parentComponent.components[rsInterface.componentIndex]) {
                                        continue;
                                    }
                                }

                                ScriptRunner.run(environment);
                            }
                        } else {
                            InterfaceDefinition rsInterface = environment.component;
                            if(rsInterface.componentIndex >= 0) {
                                InterfaceDefinition parentComponent = InterfaceLoader.getInterfaceDefinition(rsInterface.parentId, (byte) 71);
                                if(parentComponent == null || parentComponent.components == null || parentComponent.components.length <= rsInterface.componentIndex || parentComponent.components[rsInterface.componentIndex] != rsInterface) {
                                    continue;
                                }
                            }

                            ScriptRunner.run(environment);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean uploadSource(Source src, int offset, int count, int hint) {
        if(hint <= 7) {
            map(true, (byte) 106);
        }

        // The base class copies count bytes from src, and the method reports success whenever that
        // call returns.
        super.upload(count, src, (byte) -117);
        uploadCount2++;

        return true;
    }

    /**
     * Does nothing unless check is -98 or less and Drawer.resolvePending is set.
     * ComponentDrawer.frameCount is a cursor kept across calls, and at most one lookup request is
     * held in EntryLookup.request.
     */
    static final void resolvePendingEntries(int check) {
        resolveCount++;
        if(check > -98 || !Drawer.resolvePending) {
            return;
        }

        while(FrameLauncher.entries.length > ComponentDrawer.frameCount) {
            NamedEntry entry = FrameLauncher.entries[ComponentDrawer.frameCount];
            // Empty slots and entries that already have an id (anything but -1) are skipped by
            // moving the cursor forward.
            if(entry == null || entry.id != -1) {
                ComponentDrawer.frameCount++;
            } else {
                if(EntryLookup.request == null) {
                    EntryLookup.request = LookupServices.service.request(entry.name, (byte) -127);
                }

                int gameWorldId = EntryLookup.request.result;
                // A result of -1 means the lookup has not finished. The loop stops with the cursor
                // and request left in place, so the next call polls the same request and not a new
                // one.
                if(~gameWorldId == 0) {
                    break;
                }

                // The request is cleared only after its id has been stored, so the next unresolved
                // entry gets a fresh request.
                entry.id = gameWorldId;
                EntryLookup.request = null;
                ComponentDrawer.frameCount++;
            }
        }
    }

    @Override
    public final boolean release(int i, int newSize, int guard) {
        releaseCount3++;
        // The resize runs before the guard is checked, so a wrong guard still resizes the buffer
        // but returns false.
        super.resize(newSize, 30419);

        if(guard != -26802) {
            return false;
        }

        return true;
    }

    GlArrayBuffer(GlToolkit context, boolean storeInRam) {
        // 34962 is GL_ARRAY_BUFFER
        super(context, 34962, storeInRam);
    }

    @Override
    public final int getSize(byte b) {
        // Any byte other than 54 returns a fixed 30 without asking the base class and without
        // counting the call.
        if(b != 54) {
            return 30;
        }

        componentCountCalls++;
        return super.getSize((byte) 54);
    }
}
