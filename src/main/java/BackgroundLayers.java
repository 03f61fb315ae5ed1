/**
 * Builds a four-layer scrolling background for a location and moves its layers at different speeds
 * for parallax. The constructor loads the location's background, creates the tile maps, and gives
 * each layer a fixed-point scroll factor. scrollLayers then scales one movement by each layer's
 * factor. Layer 0, the sky, exists only when GameEngine.skyLayerEnabled is set, and otherwise
 * firstLayer makes release and scrollLayers start at layer 1. release nulls the layers, so no
 * other method may run afterwards.
 */
public final class BackgroundLayers {
    /**
     * Defines the background for a gameplay level.
     */
    int firstLayer;
    TileMap[] layers;

    BackgroundLayers(int locationId, int layer1Id, int layer2Id, int layer3Id) {
        this.firstLayer = 0;
        if (GameEngine.skyLayerEnabled) {
            this.firstLayer = 0;
        } else {
            this.firstLayer = 1;
        }
        int layer = layer3Id;
        int layer2 = layer2Id;
        int layer1 = layer1Id;
        int m = locationId;
        BackgroundLayers terrainData = this;
        // debug messages, built and discarded
        new StringBuffer().append("bg 1: ").append(m).toString();
        new StringBuffer().append("location: ").append(HuntGame.locationBackgroundIds[m]).toString();
        Platform.loadBackground(HuntGame.locationBackgroundIds[m]);
        new StringBuffer().append("bg 2: ").append(Runtime.getRuntime().freeMemory()).toString();
        // Slot 0 stays null without the sky layer; getSkyY and the firstLayer bound keep every
        // other method away from it.
        terrainData.layers = new TileMap[4];
        if (GameEngine.skyLayerEnabled) {
            terrainData.layers[0] = Platform.createLayer(0, 0);
        }
        terrainData.layers[1] = Platform.createLayer(1, layer1);
        terrainData.layers[2] = Platform.createLayer(2, layer2);
        terrainData.layers[3] = Platform.createLayer(3, layer);
        Platform.flushCaches();
        new StringBuffer().append("bg 6: ").append(Runtime.getRuntime().freeMemory()).toString();
        BackgroundLayers referenceLayer = terrainData;
        // Layers 3 and 2 share a factor taken from layer 3's pixel width. Layer 1 gets two thirds
        // of it and the sky half of that, so the sky moves a third as far as the front layers.
        int base = Platform.fixedDiv(Platform.toFixed(terrainData.layers[3].mapPixelWidth), 368640);
        referenceLayer.layers[3].tileBase = base;
        referenceLayer.layers[2].tileBase = base;
        base = Platform.fixedDiv(Platform.fixedMul(Platform.toFixed(2), base),
                Platform.toFixed(3));
        referenceLayer.layers[1].tileBase = base;
        if (GameEngine.skyLayerEnabled) {
            base = Platform.fixedDiv(Platform.fixedMul(Platform.toFixed(1), base),
                    Platform.toFixed(2));
            referenceLayer.layers[0].tileBase = base;
        }
    }

    public final int getLayer3Width() {
        return this.layers[3].mapPixelWidth;
    }

    public final int getLayer3Height() {
        return this.layers[3].mapPixelHeight;
    }

    public final int getLayer3Y() {
        return this.layers[3].mapFlags;
    }

    public final int getLayer3X() {
        return this.layers[3].mapVersion;
    }

    public final void release() {

        for (int i = this.firstLayer; i < this.layers.length; ++i) {
            TileMap layer = this.layers[i];
            for (int j = 0; j < layer.tiles.length; ++j) {
                layer.tiles[j].release();
                layer.tiles[j] = null;
            }
            this.layers[i] = null;
        }

    }

    public final void scrollLayers(int value) {
        for (int i = this.firstLayer; i < this.layers.length; ++i) {
            TileMap layer = this.layers[i];
            boolean negative = value < 0;
            int x = value;
            if (negative) {
                x = -value;
            }

            // The magnitude is scaled and the sign is put back afterwards, so equal moves left and
            // right shift each layer by the same number of pixels.
            x = Platform.fromFixed(Platform.fixedMul(x, layer.tileBase));
            if (negative) {
                x = -x;
            }

            layer.reserved -= x;
        }

    }

    public final int getLayer3Scroll() {
        return this.layers[3].tileBase;
    }

    /**
     * Returns 0 without a sky layer, because slot 0 is then null.
     */
    public final int getSkyY() {
        if (GameEngine.skyLayerEnabled) {
            return this.layers[0].mapFlags;
        }
        return 0;
    }

    public final int getLayer2Height() {
        return this.layers[2].mapPixelHeight;
    }

}
