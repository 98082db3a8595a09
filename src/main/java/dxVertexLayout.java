/*
 * Builds a vertex declaration from a list of ConfigKeyTable layouts, one stream per table. Each
 * element is mapped to a usage and type code and placed at the running byte offset within its
 * stream, and the finished collection is passed to device.a, whose result is kept.
 */
import jagdx.IDirect3DVertexDeclaration;
import jagdx.VertexElementCollection;

public class dxVertexLayout extends MapIndexes {

	IDirect3DVertexDeclaration vertexDeclaration;
	
    dxVertexLayout ( DirectXToolkit displayTarget, ConfigKeyTable[] config_key_tables) {

        VertexElementCollection vertexElementCollection = new VertexElementCollection(displayTarget.jaclibContext);
        int counter = 0;

        for (int stream = 0; config_key_tables.length > stream; stream++) {

            // Offsets restart at 0 for each stream and grow by each element's size, so sizes 12
            // and 4 place the second element at 12.
            int streamOffset = 0;

            ConfigKeyTable configKeyTable = config_key_tables[stream];

            for (int element = 0; element < configKeyTable.getCount(-24476); element++) {

                VertexElementType vertexElementType = configKeyTable.getElement((byte) -127, element);

                int usageIndex;
                int type;
                int usage;

                if (vertexElementType == VertexElementType.POSITION) {
                    usageIndex = 0;
                    usage = 0;
                    type = 2;
                } else if (vertexElementType == VertexElementType.NORMAL) {
                    usage = 3;
                    usageIndex = 0;
                    type = 2;
                } else if (vertexElementType == VertexElementType.COLOR) {
                    usage = 10;
                    usageIndex = 0;
                    type = 4;
                } else if (VertexElementType.TEXCOORD_1 == vertexElementType) {
                    // counter is shared by all texture coordinate kinds across all streams, so
                    // TEXCOORD_1 in stream 0 then TEXCOORD_3 in stream 1 get usage indices 0 and
                    // 1.
                    usageIndex = counter++;
                    usage = 5;
                    type = 0;
                } else if (vertexElementType == VertexElementType.TEXCOORD_2) {
                    usage = 5;
                    usageIndex = counter++;
                    type = 1;
                } else if (VertexElementType.TEXCOORD_3 == vertexElementType) {
                    usageIndex = counter++;
                    usage = 5;
                    type = 2;
                } else {
                    usageIndex = counter++;
                    usage = 5;
                    type = 3;
                }

                vertexElementCollection.addElement(stream, type, 0, usage, usageIndex, streamOffset);
                streamOffset += vertexElementType.size;
            }
        }

        vertexElementCollection.finish();
        vertexDeclaration = displayTarget.device.a(vertexElementCollection, null);
    }
}
