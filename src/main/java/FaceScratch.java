final class FaceScratch {
	// the points of one face, or of a face split into two triangles
	static int[] faceIds = new int[6];
}
