// Stand-in for jagdx.D3DLIGHT: holds the light's values.
package jagdx;

import jaclib.peer.vo;

public final class D3DLIGHT {
	public int type;
	public final float[] diffuse = new float[4];
	public final float[] ambient = new float[4];
	public final float[] position = new float[3];
	public final float[] direction = new float[3];
	public final float[] attenuation = new float[3];
	public float range;

	public D3DLIGHT(vo context) {
		context.add(this);
	}

	public void SetType(int type) {
		this.type = type;
	}

	public void SetDiffuse(float r, float g, float b, float a) {
		diffuse[0] = r;
		diffuse[1] = g;
		diffuse[2] = b;
		diffuse[3] = a;
	}

	public void SetAmbient(float r, float g, float b, float a) {
		ambient[0] = r;
		ambient[1] = g;
		ambient[2] = b;
		ambient[3] = a;
	}

	public void SetPosition(float x, float y, float z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}

	public void SetDirection(float x, float y, float z) {
		direction[0] = x;
		direction[1] = y;
		direction[2] = z;
	}

	public void SetAttenuation(float constant, float linear, float quadratic) {
		attenuation[0] = constant;
		attenuation[1] = linear;
		attenuation[2] = quadratic;
	}

	public void SetRange(float range) {
		this.range = range;
	}
}
