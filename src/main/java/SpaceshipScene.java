/**
 * Runs a scripted scene around the neetu node and a spaceship model: handleKeys advances
 * animations and movement, and tick places the camera. While neetu's z is below 40, handleKeys
 * loops neetu's animations, spins and drifts it, and plays the spaceship animation. Reaching z 40
 * advances the phase, restarting the scene for phases 0 and 1 and finally settling at phase 9,
 * where tick orbits the camera and flags the ending. Fields declared below the constructor still
 * get their initial values before its body runs.
 */
public final class SpaceshipScene extends ParticleSystem {

    private ModelNode spaceshipMesh;
    public SpaceshipScene(float[] neetuMatrix, ModelNode neetu) {
        this.neetu = neetu;
        this.neetuMatrix = neetuMatrix;
        this.neetu.resetTransform();
        this.neetu.rotate(180.0F, 0.0F, 1.0F, 0.0F);

        ModelRegistry.addModel(5, 6);

        this.spaceshipMesh = new ModelNode(ModelLoader.load("/7s_Spaceship.m3g"));
    }

    private ModelNode neetu;
    private float[] neetuMatrix;

    private int frameTicks = 0;
    private int phase = 0;
    private float cameraX = 25.0F;
    private float cameraZOffset = 25.0F;
    private float orbitAngle;

    public final void tick() {

        // setPerspective also applies the current matrix, on every tick.
        Screen.camera.setPerspective(20.0F, 0.1F, 500.0F);

        //Ending Camera POSE 1
        if (phase == 9) {
            Screen.camera.setPosition(neetuMatrix[3] + 22.0F * (float) Math.sin(orbitAngle), 9.0F, neetuMatrix[11] + 22.0F * (float) Math.cos(orbitAngle));
            // lookAtFlat adds 3 to the y offset, so passing y - 3 aims exactly at neetu's height.
            Screen.camera.lookAtFlat(neetuMatrix[3], neetuMatrix[7] - 3.0f, neetuMatrix[11]);
            // Advances 0.0001 rad per ms, about 0.1 rad per second.
            orbitAngle += Screen.frameDeltaMs * 0.0001F;
            GameScreen2.showingEnding = true;
            BitmapFont.cursorY = 0;
            BitmapFont.drawnCount = 0;
        }

        // Runs after the phase 9 pose, so while frameTicks is below 60 this pose replaces it.
        if (frameTicks < 60) {


            Screen.camera.setPosition(this.cameraX, this.neetuMatrix[7], this.neetuMatrix[11] + this.cameraZOffset);
            Screen.camera.lookAtFlat(this.neetuMatrix[3], this.neetuMatrix[7], this.neetuMatrix[11]);
            Screen.camera.apply();
        } else if (frameTicks < 100) {

            Screen.camera.translate(0.0f, 0.0f, 0.001f);
        }
    }

    public final void keyPressed(int keyCode) {

    }

    public final void handleKeys(int delta, int keyBits) {
        if (this.neetuMatrix[11] < 40.0F) {

            if (phase == 2) {
                this.cameraZOffset += 0.15F;
            } else {
                this.orbitAngle += delta * 0.002F;
            }


            ++this.frameTicks;

            if (this.frameTicks < 1) {

                this.neetu.animTime += delta;

                if (this.neetu.animTime < 3001 || this.neetu.animTime > 3700) {
                    this.neetu.animTime = 3001;
                }

            } else {

                // At speed 4 or more, the animation runs at 30% of delta and loops over 4001 to
                // 5200; below that, it runs at full rate and loops over 3001 to 3700.
                if (this.neetu.getSpeed() >= 4.0F) {

                    this.neetu.animTime = (int) (this.neetu.animTime + delta * 0.3F);

                    if (this.neetu.animTime < 4001 || this.neetu.animTime > 5200) {
                        this.neetu.animTime = 4001;
                    }

                    this.neetu.spin(delta * 0.01F);
                    this.neetu.drift(delta * 0.003F);
                    if (this.neetuMatrix[11] > 5.0F) {
                        // Capping before adding keeps the spaceship time between 3000 and 3000 +
                        // delta once it gets there.
                        if (this.spaceshipMesh.animTime > 3000) {
                            this.spaceshipMesh.animTime = 3000;
                        }

                        this.spaceshipMesh.animTime += delta;
                        this.spaceshipMesh.node.animate(this.spaceshipMesh.animTime);
                        this.spaceshipMesh.drift(0.1F);
                    }
                } else {

                    this.neetu.animTime = this.neetu.animTime + delta;

                    if (this.neetu.animTime < 3001 || this.neetu.animTime > 3700) {
                        this.neetu.animTime = 3001;
                    }

                    this.neetu.spin(delta * 0.01F);
                    if (this.spaceshipMesh.animTime > 3000) {
                        this.spaceshipMesh.animTime = 3000;
                    }

                    this.spaceshipMesh.animTime += delta;
                    this.spaceshipMesh.node.animate(this.spaceshipMesh.animTime);
                    this.spaceshipMesh.drift(0.1F);
                }
            }
        } else {
            // Phases 0 and 1 restart the scene. reset sets cameraX to 25, so the phase checks
            // below must follow it to set -20 or 2.
            if (this.phase < 2) {
                this.reset();
                this.frameTicks = 0;
            }

            if (this.phase == 0) {
                this.cameraX = -20.0F;
            } else if (this.phase == 1) {
                this.cameraX = 2.0F;
            }

            this.cameraZOffset = 15.0F;
            // Any phase from 6 up is set to 8 and then incremented, so it jumps to 9 and stays
            // there; lower phases step by one.
            if (this.phase > 5) {
                this.phase = 8;
            }
            this.phase++;
            this.neetu.animTime = 0;
        }

        this.neetu.node.animate(this.neetu.animTime);
    }

    public final void draw() {
        this.spaceshipMesh.render();
    }

    /**
     * Restores the starting layout: hides the gun and sword meshes, rewinds both animations, fills
     * the health bar to 80, places neetu and the half-scale spaceship, and re-enables the scene.
     */
    public final void reset() {

        gunMesh.setRenderingEnable(false);
        swordMesh.setRenderingEnable(false);
        this.neetu.animTime = 0;
        this.neetu.node.animate(this.neetu.animTime);
        GameScreen2.healthBarWidth = 80;
        this.neetu.setPosition(1.58F, 13.0F, -22.0F);
        this.spaceshipMesh.animTime = 0;
        this.spaceshipMesh.setPosition(0.0F, -12.0F, -55.0F);
        this.spaceshipMesh.setScale(0.5F, 0.5F, 0.5F);
        this.spaceshipMesh.node.animate(this.spaceshipMesh.animTime);
        this.cameraX = 25.0F;
        this.frameTicks = 0;
        this.enabled = true;
    }
}
