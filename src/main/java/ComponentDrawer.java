/**
 * Base for drawable components bound to a LayeredSource. draw resolves the source's screen
 * position from its anchors and offsets, then passes it to the subclass through positionComponent
 * and then updateLayout. Last, it draws the loading message centred on the source.
 */
abstract class ComponentDrawer implements Renderable {

	LayeredSource entity;

	static DisplayTarget 	renderContext;
	static int 				drawCalls;
	static int				frameCount = 0;
	static OutgoingPacket 	outgoingOpcode = new OutgoingPacket(63,3);

	ComponentDrawer(LayeredSource entity) {
		this.entity = entity;
	}

	public static void clearStatics(int dummy) {
		dummy /= ((dummy+50)/34);
		outgoingOpcode = null;
		renderContext = null;
	}

	abstract void updateLayout(int dummy, boolean draw, int x, int y);

    @Override
    public final void draw(boolean draw, byte dummy) {
    	drawCalls++;
    	// Subtracting a negated offset adds it, so the position is the anchor result plus offsetX
    	// or offsetY.
    	int entityX = entity.horizontalAnchor.computeX(LogicalViewport.defaultWidth,entity.width,65535) - -entity.offsetX;
    	int entityY = entity.verticalAnchor.computeY(LogicalViewportSize.initialCapacity,-26620,entity.height)  -(-entity.offsetY);
    	positionComponent(127, entityX, entityY, draw);
		if(dummy > -13) {
			this.entity = null;
		}
		updateLayout(-86,draw,entityX,entityY);
		Fonts.defaultFont.drawShadowCentered(entityX+(entity.width/2),-1,StatusOutputStream.loadingMessage,entityY+4+(entity.height/2),entity.textColor,-28812);
    }


	abstract void positionComponent(int i,int entityX, int entityY, boolean draw);

	@Override
	public abstract void prepare(byte i);

	@Override
	public abstract boolean isReady(int i);

}
