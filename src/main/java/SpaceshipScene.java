import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

public final class SpaceshipScene extends ParticleSystem {

    private ModelNode shipModel;
    public SpaceshipScene(float[] targetTransform, ModelNode model) {
        this.playerModel = model;
        this.transform2 = targetTransform;
        this.playerModel.resetTransform();
        this.playerModel.rotate(180.0F, 0.0F, 1.0F, 0.0F);

        ModelRegistry.addModel(5, 6);

        new ModelNode(ModelRegistry.getModel(6));
        this.shipModel = new ModelNode(ModelLoader.load("/7s_Spaceship.m3g"));
    }

    private ModelNode playerModel;
    private float[] transform2;

    private int frameTicks = 0;
    private int phase = 0;
    private float cameraX = 25.0F;
    private float cameraZOffset = 25.0F;
    private float orbitAngle;

    public final void init() {

        Screen.camera.setPerspective(20.0F, 0.1F, 500.0F);

        //Ending Camera POSE 1
        if (phase == 9) {
            Screen.camera.setPosition(transform2[3] + 22.0F * (float) Math.sin(orbitAngle), 9.0F, transform2[11] + 22.0F * (float) Math.cos(orbitAngle));
            Screen.camera.lookAtFlat(transform2[3], transform2[7] - 3.0f, transform2[11]);
            orbitAngle += Screen.frameDeltaMs * 0.0001F;
            GameScreen2.showingEnding = true;
            BitmapFont.cursorY = 0;
            BitmapFont.drawnCount = 0;
        }

        if (frameTicks < 60) {


            Screen.camera.setPosition(this.cameraX, this.transform2[7], this.transform2[11] + this.cameraZOffset);
            Screen.camera.lookAtFlat(this.transform2[3], this.transform2[7], this.transform2[11]);
            Screen.camera.apply();
        } else if (frameTicks < 100) {

            Screen.camera.translate(0.0f, 0.0f, 0.001f);
        }
    }

    public final void setLevel(int level) {

    }

    public final void setSize(int delta, int extra) {
        if (this.transform2[11] < 40.0F) {

            if (phase == 2) {
                this.cameraZOffset += 0.15F;
            } else {
                this.orbitAngle += delta * 0.002F;
            }


            ++this.frameTicks;

            if (this.frameTicks < 1) {

                this.playerModel.animTime += delta;

                if (this.playerModel.animTime < 3001 || this.playerModel.animTime > 3700) {
                    this.playerModel.animTime = 3001;
                }

            } else {

                if (this.playerModel.getSpeed() >= 4.0F) {

                    this.playerModel.animTime = (int) (this.playerModel.animTime + delta * 0.3F);

                    if (this.playerModel.animTime < 4001 || this.playerModel.animTime > 5200) {
                        this.playerModel.animTime = 4001;
                    }

                    this.playerModel.spin(delta * 0.01F);
                    this.playerModel.drift(delta * 0.003F);
                    if (this.transform2[11] > 5.0F) {
                        if (this.shipModel.animTime > 3000) {
                            this.shipModel.animTime = 3000;
                        }

                        this.shipModel.animTime += delta;
                        ((Object3D) this.shipModel.node).animate(this.shipModel.animTime);
                        this.shipModel.drift(0.1F);
                    }
                } else {

                    this.playerModel.animTime = this.playerModel.animTime + delta;

                    if (this.playerModel.animTime < 3001 || this.playerModel.animTime > 3700) {
                        this.playerModel.animTime = 3001;
                    }

                    this.playerModel.spin(delta * 0.01F);
                    if (this.shipModel.animTime > 3000) {
                        this.shipModel.animTime = 3000;
                    }

                    this.shipModel.animTime += delta;
                    ((Object3D) this.shipModel.node).animate(this.shipModel.animTime);
                    this.shipModel.drift(0.1F);
                }
            }
        } else {
            if (this.phase < 2) {
                this.render();
                this.frameTicks = 0;
            }

            if (this.phase == 0) {
                this.cameraX = -20.0F;
            } else if (this.phase == 1) {
                this.cameraX = 2.0F;
            }

            this.cameraZOffset = 15.0F;
            if (this.phase > 5) {
                this.phase = 8;
            }
            this.phase++;
            this.playerModel.animTime = 0;
        }

        ((Object3D) this.playerModel.node).animate(this.playerModel.animTime);
    }

    public final void update() {
        this.shipModel.render();
    }

    public final void render() {

        ((Node) shadowMesh).setRenderingEnable(false);
        ((Node) bodyMesh).setRenderingEnable(false);
        this.playerModel.animTime = 0;
        ((Object3D) this.playerModel.node).animate(this.playerModel.animTime);
        GameScreen2.healthBarWidth = 80;
        this.playerModel.setPosition(1.58F, 13.0F, -22.0F);
        this.shipModel.animTime = 0;
        this.shipModel.setPosition(0.0F, -12.0F, -55.0F);
        this.shipModel.setScale(0.5F, 0.5F, 0.5F);
        ((Object3D) this.shipModel.node).animate(this.shipModel.animTime);
        this.cameraX = 25.0F;
        this.frameTicks = 0;
        this.enabled = true;
    }
}
