/**
 * A hint arrow: on an npc (targetType 1, targetIndex the npc), a tile position (2) or a player
 * (10, targetIndex the player).
 */
final class HintIcon {
	int targetType;
	int targetIndex = -1;
	int arrowType;
	// Fine position for targetType 2, with the minimap range in tiles and the height above ground.
	int iconPosX;
	int iconPosY;
	int iconSize;
	int iconHeight;
	int distanceFromFloor;
}
