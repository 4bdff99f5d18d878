import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transformable;

public final class Arena extends ParticleSystem {
	private byte[][] map;
	private ModelNode cameraRig;
	private ModelNode targetMarker;
	private ModelNode healthPickup;
	private ModelNode bloodEffect;
	private ModelNode greenGlow;
	private ModelNode playerBlood;
	private ModelNode pulseEffect;
	private Gunner gunner1;
	private Gunner gunner2;
	private int cameraSide = 0;
	private float gunner1DistSq;
	private float gunner2DistSq;
	private Group weaponGroup;
	private int weaponTime;
	private int actionTime;
	private int deathFrames;
	private boolean attacking;
	private boolean enabled = true;
	private boolean bloodAnimGunner2;
	private int exitProgress;
	private int gunner1Spawn;
	private int gunner2Spawn;
	private int kills;
	private int hitCount;
	private int shotCount;
	private boolean gunner1Ready;
	private boolean gunner2Ready;
	private boolean attackLocked = false;
	private int hitRadius = 2;
	private int attackStart;
	private int attackEnd;
	private int attackDuration = 1400;
	private int hitStart;
	private int hitEnd;
	private boolean attackChosen;
	private boolean bloodAnimGunner1;
	private boolean exitReached;
	private boolean isPlaying;
	private Texture2D glowTexture;
	// spawn points as x, z pairs
	private int[] gunner1Spawns = new int[]{-55, 15, -50, -47, 25, -30, 16, 8, 30, 35, -21, -32, -52, 17, 50, 10, 49, -23, -51, 49};
	private int[] gunner2Spawns = new int[]{49, -23, -51, 49, -11, 1, -16, 12, 13, 21, 20, 45, -7, 40, 16, 8, 30, 35, 13, 21};

	public Arena(float[] transform, ModelNode rig) {
		for(int i = 0; i < capacity; ++i) {
			particles[i] = new ModelNode(ModelLoader.load("/orb.m3g"));
			particles[i].matrix[7] = 6.0F;
		}

		this.cameraRig = rig;
		this.transform = transform;
		this.map = ModelRegistry.loader.loadMap("/B2.nak");
		this.cameraRig.resetTransform();
		this.weaponGroup = (Group)((Object3D)ModelRegistry.root).find(3);
		ModelRegistry.addModel(3, 4);
		this.playerBlood = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
		this.targetMarker = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
		this.targetMarker.setScale(2.0F, 2.0F, 2.0F);
		ModelRegistry.addModel(10, 11);
		this.gunner1 = new Gunner(this.transform, ModelRegistry.getModel(11));
		ModelNode gHandGunner = new ModelNode(ModelLoader.load("/7s_HandGunner.m3g"));
		this.gunner2 = new Gunner(this.transform, gHandGunner.node);
		this.gunner1.setPosition((float)this.gunner1Spawns[0], 4.0F, (float)this.gunner1Spawns[1]);
		this.gunner2.setPosition((float)this.gunner2Spawns[0], 4.0F, (float)this.gunner2Spawns[1]);
		this.healthPickup = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
		this.healthPickup.setPosition(-10.0F, 4.0F, -4.0F);
		this.healthPickup.setScale(2.0F, 2.0F, 2.0F);
		this.bloodEffect = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
		this.pulseEffect = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
		this.gunner2.fireDelay = 2000;
		this.gunner1.fireDelay = 2000;
		this.greenGlow = new ModelNode(ModelLoader.load("/7s_Green.m3g"));
		this.glowTexture = ((Mesh)this.greenGlow.node).getAppearance(0).getTexture(0);
	}

	public final void init() {
		this.glowTexture.translate(0.005F, 0.005F, 0.0F);
		if(GameScreen2.healthBarWidth == 0 && !GameScreen2.gameOver) {
			// player is dying: play the death animation, then end the game
			this.deathFrames++;
			this.cameraRig.animTime += Screen.frameDeltaMs;
			if(this.playerBlood.animTime > 300) {
				this.playerBlood.animTime = 0;
			}
			this.playerBlood.setPosition(this.transform[3], this.transform[7], this.transform[11]);
			this.playerBlood.animTime = (int)(this.playerBlood.animTime + Screen.frameDeltaMs * 0.5F);
			if((this.cameraRig.animTime < 6701 || this.cameraRig.animTime > 8400) && this.deathFrames == 1) {
				this.cameraRig.animTime = 6701;
			}
			if(this.cameraRig.animTime > 8400 && this.deathFrames > 1) {
				GameScreen2.gameOver = true;
				super.enabled = true;
			}
			((Object3D)this.playerBlood.node).animate(this.playerBlood.animTime);
			((Object3D)this.cameraRig.node).animate(this.cameraRig.animTime);
			super.enabled = false;
			return;
		}

		this.gunner1DistSq = (this.transform[3] - this.gunner1.getX()) * (this.transform[3] - this.gunner1.getX()) + (this.transform[11] - this.gunner1.getZ()) * (this.transform[11] - this.gunner1.getZ());
		if(this.gunner1DistSq < 10.0F) {
			this.restorePosition();
		}

		this.gunner2DistSq = (this.transform[3] - this.gunner2.getX()) * (this.transform[3] - this.gunner2.getX()) + (this.transform[11] - this.gunner2.getZ()) * (this.transform[11] - this.gunner2.getZ());
		if(this.gunner2DistSq < 10.0F) {
			this.restorePosition();
		}

		if(this.gunner1DistSq < this.gunner2DistSq && this.isInSight(this.gunner1.getX(), this.gunner1.getZ())) {
			this.gunner1Ready = this.canHit(this.gunner1.getX(), this.gunner1.getY(), this.gunner1.getZ());
			this.limit = this.gunner1.health;
			this.gunner2Ready = false;
		} else if(this.isInSight(this.gunner2.getX(), this.gunner2.getZ())) {
			this.gunner1Ready = false;
			this.gunner2Ready = this.canHit(this.gunner2.getX(), this.gunner2.getY(), this.gunner2.getZ());
			this.limit = this.gunner2.health;
		} else {
			this.gunner2Ready = false;
			this.gunner1Ready = false;
			this.active = false;
			this.targetMarker.setPosition(0.0F, -100.0F, 0.0F);
		}

		this.gunner1.update(Screen.frameDeltaMs);
		if(this.gunner1.dead && this.gunner1Spawn < 19) {
			++this.kills;
			this.counters[2]++;
			this.gunner1.dead = false;
			this.bloodAnimGunner1 = false;
			this.bloodEffect.animTime = 0;
			this.bloodEffect.setPosition(-500.0F, 100.0F, 0.0F);
			this.gunner1.animTime = 0;
			if(this.gunner1Spawn < 18) {
				this.gunner1Spawn += 2;
				this.gunner1.setPosition((float)this.gunner1Spawns[this.gunner1Spawn], 4.0F, (float)this.gunner1Spawns[this.gunner1Spawn + 1]);
				this.bloodAnimGunner1 = false;
				this.bloodEffect.animTime = 0;
				this.bloodEffect.setPosition(-500.0F, 100.0F, 0.0F);
			} else {
				this.gunner1.setPosition(-2000.0F, 0.0F, 0.0F);
			}

			this.gunner1.health = 100;
		} else if(this.gunner1Spawn > 18) {
			this.gunner1.setPosition(-2000.0F, 0.0F, 0.0F);
		}

		this.gunner2.update(Screen.frameDeltaMs);
		if(this.gunner2.dead && this.gunner2Spawn < 19) {
			this.gunner2.dead = false;
			this.bloodAnimGunner2 = false;
			this.bloodEffect.animTime = 0;
			this.bloodEffect.setPosition(-500.0F, 100.0F, 0.0F);
			++this.kills;
			this.counters[2]++;
			this.gunner2.animTime = 0;
			if(this.gunner2Spawn < 18) {
				this.gunner2Spawn += 2;
				this.gunner2.setPosition((float)this.gunner2Spawns[this.gunner2Spawn], 4.0F, (float)this.gunner2Spawns[this.gunner2Spawn + 1]);
				this.bloodAnimGunner2 = false;
				this.bloodEffect.animTime = 0;
				this.bloodEffect.setPosition(-500.0F, 100.0F, 0.0F);
			} else {
				this.gunner2.setPosition(-2000.0F, 0.0F, 0.0F);
			}

			this.gunner2.health = 100;
		} else if(this.gunner2Spawn > 18) {
			this.gunner2.setPosition(-2000.0F, 0.0F, 0.0F);
		}

		// map tiles: 5 is the exit (open once all enemies are down), 7 is a pit
		float playerX = this.transform[3];
		float playerZ = this.transform[11];
		int column = (int)((playerX + 60.0F) * 0.125F);
		int row = (int)((playerZ + 60.0F) * 0.125F);
		boolean outOfBounds;
		if(!(playerX < -58.0F) && !(playerX > 58.0F) && !(playerZ < -58.0F) && !(playerZ > 58.0F)) {
			if(this.map[row][column] == 5 && this.kills == 20) {
				super.enabled = false;
				this.exitProgress++;
				if(this.exitProgress < 20) {
					((Transformable)ModelRegistry.getChild2(9, 5)).translate(0.0F, -1.0F, 0.0F);
				} else {
					ModelRegistry.camera.save();
					if(this.exitReached) {
						GameScreen2.showingPause = true;
						GameScreen2.level = 3;
					}

					this.exitReached = true;
				}
				outOfBounds = false;
			} else {
				if(this.map[row][column] == 7) {
					super.enabled = false;
					this.transform[7] -= 0.7F;
					Screen.camera.translate((0.0F - Screen.camera.getElement(3)) * 0.07F, 0.8F, (0.0F - Screen.camera.getElement(11)) * 0.07F);
					Screen.camera.lookAtFlat(this.transform[3], this.transform[7], this.transform[11]);
					if(this.transform[7] < -5.0F) {
						GameScreen2.gameOver = true;
						super.enabled = true;
					}
				}
				outOfBounds = false;
			}
		} else {
			outOfBounds = true;
		}

		if(outOfBounds) {
			this.restorePosition();
		}

		float pickupDistSq = (this.transform[3] - this.healthPickup.getX()) * (this.transform[3] - this.healthPickup.getX()) + (this.transform[11] - this.healthPickup.getZ()) * (this.transform[11] - this.healthPickup.getZ());
		if(pickupDistSq < 2.0F) {
			this.isPlaying = true;
			if((GameScreen2.healthBarWidth += 80) > 80) {
				GameScreen2.healthBarWidth = 80;
			}

			this.healthPickup.setPosition(1000.0F, 0.0F, 0.0F);
		}

		this.healthPickup.animTime += Screen.frameDeltaMs;
		((Object3D)this.healthPickup.node).animate(this.healthPickup.animTime);
		if(this.bloodAnimGunner2) {
			this.bloodEffect.animTime = (int)(this.bloodEffect.animTime + Screen.frameDeltaMs * 0.5F);
			if(this.bloodEffect.animTime >= 300) {
				this.bloodAnimGunner2 = false;
				this.bloodEffect.animTime = 0;
				this.bloodEffect.setPosition(-500.0F, 100.0F, 0.0F);
			} else {
				this.bloodEffect.setPosition(this.gunner2.getX(), 4.0F, this.gunner2.getZ());
			}

			((Object3D)this.bloodEffect.node).animate(this.bloodEffect.animTime);
		}

		if(this.bloodAnimGunner1) {
			this.bloodEffect.animTime = (int)(this.bloodEffect.animTime + Screen.frameDeltaMs * 0.5F);
			if(this.bloodEffect.animTime >= 300) {
				this.bloodAnimGunner1 = false;
				this.bloodEffect.animTime = 0;
				this.bloodEffect.setPosition(-500.0F, 100.0F, 0.0F);
			} else {
				this.bloodEffect.setPosition(this.gunner1.getX(), 4.0F, this.gunner1.getZ());
			}

			((Object3D)this.bloodEffect.node).animate(this.bloodEffect.animTime);
		}

		if(this.isPlaying) {
			if(this.pulseEffect.animTime > 2000) {
				this.isPlaying = false;
				this.pulseEffect.setPosition(-200.0F, -500.0F, 200.0F);
				this.pulseEffect.setVisible(false);
			}

			this.pulseEffect.animTime += Screen.frameDeltaMs;
			this.pulseEffect.setPosition(this.transform[3], this.transform[7], this.transform[11]);
			((Object3D)this.pulseEffect.node).animate(this.pulseEffect.animTime);
		}

		if(super.enabled) {
			switch(this.cameraSide) {
			case 0:
				Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0F, this.transform[11], this.transform[2], this.transform[10], 9.0F);
				break;
			case 1:
				Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0F, this.transform[11], -this.transform[2], -this.transform[10], 9.0F);
				break;
			case 2:
				Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0F, this.transform[11], this.transform[0], this.transform[8], 9.0F);
				break;
			case 3:
				Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0F, this.transform[11], -this.transform[0], -this.transform[8], 9.0F);
				break;
			default:
				break;
			}

			Screen.camera.lookAtFlat(this.transform[3], this.transform[7], this.transform[11]);
		}

		this.updateAll();
		if(this.gunner1Ready) {
			this.hitRadiusSquared = (this.gunner1.matrix[3] - this.transform[3]) * (this.gunner1.matrix[3] - this.transform[3]) + (this.gunner1.matrix[11] - this.transform[11]) * (this.gunner1.matrix[11] - this.transform[11]);
			return;
		}
		if(this.gunner2Ready) {
			this.hitRadiusSquared = (this.gunner2.matrix[3] - this.transform[3]) * (this.gunner2.matrix[3] - this.transform[3]) + (this.gunner2.matrix[11] - this.transform[11]) * (this.gunner2.matrix[11] - this.transform[11]);
			return;
		}
		this.hitRadiusSquared = 1000.0F;
	}

	// Tests whether the point lies inside an ellipse stretching out in front of the player.
	private boolean isInSight(float tx, float tz) {
		float px = this.transform[3] - this.transform[2] * (float)Math.sqrt(1000.0D);
		float pz = this.transform[11] - this.transform[10] * (float)Math.sqrt(1000.0D);
		float d1 = (float)Math.sqrt((tx - px) * (tx - px) + (tz - pz) * (tz - pz));
		float d2 = (float)Math.sqrt((tx - this.transform[3]) * (tx - this.transform[3]) + (tz - this.transform[11]) * (tz - this.transform[11]));
		float total = d1 + d2;
		return total - 31.0F < 1.0F;
	}

	// Tests whether the target lies on the facing line within the hit radius and places the target marker.
	private boolean canHit(float tx, float ty, float tz) {
		float dist = (this.transform[3] - tx) * (this.transform[3] - tx) + (this.transform[11] - tz) * (this.transform[11] - tz);
		float refX = this.transform[3] - this.transform[2] * (float)Math.sqrt(dist);
		float refZ = this.transform[11] - this.transform[10] * (float)Math.sqrt(dist);
		float finalDist = (refX - tx) * (refX - tx) + (refZ - tz) * (refZ - tz);
		if(finalDist < this.hitRadius && (this.visible || this.dirty)) {
			this.active = true;
			if(this.dirty) {
				this.targetMarker.setPosition(tx, ty + 2.0F, tz);
				this.targetMarker.setElement(0, 2.0F * this.transform[0]);
				this.targetMarker.setElement(2, 2.0F * this.transform[2]);
				this.targetMarker.setElement(8, 2.0F * this.transform[8]);
				this.targetMarker.setElement(10, 2.0F * this.transform[10]);
			}
			return true;
		}
		this.active = false;
		this.targetMarker.setPosition(0.0F, -40.0F, 0.0F);
		return false;
	}

	private void restorePosition() {
		this.cameraRig.setPosition(this.originX, this.originY, this.originZ);
	}

	public final void setSize(int delta, int keys) {
		if((keys & 1) != 0 && this.enabled) {
			this.originX = this.transform[3];
			float yPos = this.transform[7];
			this.originY = yPos;
			float zPos = this.transform[11];
			this.originZ = zPos;
			float degrees = delta * 0.02F;
			this.cameraRig.moveForward(degrees);
			this.cameraRig.animTime += delta;
			if(this.cameraRig.animTime < 3001 || this.cameraRig.animTime > 3700) {
				this.cameraRig.animTime = 3001;
			}
			this.chooseCameraSide();
		} else if((keys & 2) != 0 && this.enabled) {
			this.originX = this.transform[3];
			this.originY = this.transform[7];
			this.originZ = this.transform[11];
			this.cameraRig.moveBackward(delta * 0.005F);
			this.cameraRig.animTime += delta;
			if(this.cameraRig.animTime > 1000) {
				this.cameraRig.animTime = 1;
			}
			this.chooseCameraSide();
		} else if((keys & 64) != 0 && this.enabled) {
			this.originX = this.transform[3];
			this.originY = this.transform[7];
			this.originZ = this.transform[11];
			this.cameraRig.strafeLeft(delta / 300.0F);
			this.cameraRig.animTime += delta;
			if(this.cameraRig.animTime > 3000 || this.cameraRig.animTime < 2000) {
				this.cameraRig.animTime = 2000;
			}
			this.chooseCameraSide();
		} else if((keys & 128) != 0 && this.enabled) {
			this.originX = this.transform[3];
			this.originY = this.transform[7];
			this.originZ = this.transform[11];
			this.cameraRig.strafeRight(delta / 300.0F);
			this.cameraRig.animTime += delta;
			if(this.cameraRig.animTime > 2000 || this.cameraRig.animTime < 1001) {
				this.cameraRig.animTime = 1001;
			}
			this.chooseCameraSide();
		}

		float strafeAmount;
		if((keys & 4) != 0 && this.enabled) {
			strafeAmount = delta / 20.0F;
			this.cameraRig.turnLeft(strafeAmount);
			this.chooseCameraSide();
		} else if((keys & 8) != 0 && this.enabled) {
			strafeAmount = delta / 20.0F;
			this.cameraRig.turnRight(strafeAmount);
			this.chooseCameraSide();
		}

		if(this.attacking && this.visible) {
			this.attackLocked = true;
			this.gunner1DistSq = (this.transform[3] - this.gunner1.getX()) * (this.transform[3] - this.gunner1.getX()) + (this.transform[11] - this.gunner1.getZ()) * (this.transform[11] - this.gunner1.getZ());

			if(this.gunner1Ready && this.cameraRig.animTime > this.hitStart && this.cameraRig.animTime < this.hitEnd && this.gunner1DistSq < 25.0F) {
				this.bloodAnimGunner1 = true;
				this.gunner1.health -= 25;
				this.limit = this.gunner1.health;
				if(this.limit < 0) {
					this.gunner1.health = 0;
					this.limit = 0;
				}
			} else {
				this.gunner1DistSq = (this.transform[3] - this.gunner2.getX()) * (this.transform[3] - this.gunner2.getX()) + (this.transform[11] - this.gunner2.getZ()) * (this.transform[11] - this.gunner2.getZ());
			}

			if(this.gunner2Ready && this.cameraRig.animTime > this.hitStart && this.cameraRig.animTime < this.hitEnd && this.gunner1DistSq < 25.0F) {
				this.bloodAnimGunner2 = true;
				this.gunner2.health -= 25;
				this.limit = this.gunner2.health;
				if(this.limit < 0) {
					this.gunner2.health = 0;
					this.limit = 0;
				}
			}

			if(this.cameraRig.animTime < this.attackStart || this.cameraRig.animTime > this.attackEnd) {
				this.cameraRig.animTime = this.attackStart;
			}
			this.cameraRig.animTime += delta;
			this.actionTime += delta;

			if(this.actionTime > this.attackDuration) {
				this.actionTime = 0;
				this.attacking = false;
				this.attackLocked = false;
				this.enabled = true;
				this.attackChosen = false;
			}
		} else if(this.attacking && this.dirty) {
			this.weaponTime += delta;
			if(this.weaponTime < 5600 || this.weaponTime > 6700) {
				this.weaponTime = 5600;
			}
			this.actionTime += delta;
			if(this.actionTime > 1400) {
				this.actionTime = 0;
				this.attacking = false;
			}
		}

		if(keys == 0 && !this.attacking) {
			this.cameraRig.animTime += delta;
			if(this.cameraRig.animTime < 11001 || this.cameraRig.animTime > 13000) {
				this.cameraRig.animTime = 11001;
			}
			this.chooseCameraSide();
		}

		((Object3D)this.cameraRig.node).animate(this.cameraRig.animTime);
		if(this.dirty) {
			this.weaponGroup.animate(this.weaponTime);
		}
	}

	public final void setLevel(int key) {
		switch(key) {
		case -5:
		case 53:
			if(this.visible) {
				this.hitRadius = 20;
				this.enabled = false;
				if(!this.attackChosen) {
					Random rand = new Random();
					int pattern = rand.nextInt(3);
					switch(pattern) {
					case 0:
						this.attackStart = 8601;
						this.attackEnd = 10000;
						this.attackDuration = 1400;
						this.hitStart = 8800;
						this.hitEnd = 9000;
						break;
					case 1:
						this.attackStart = 10001;
						this.attackEnd = 11000;
						this.attackDuration = 1000;
						this.hitStart = 10600;
						this.hitEnd = 10800;
						break;
					case 2:
						this.attackStart = 14501;
						this.attackEnd = 15300;
						this.attackDuration = 800;
						this.hitStart = 14700;
						this.hitEnd = 14900;
						break;
					default:
						break;
					}
					this.attackChosen = true;
				}
			} else if(this.dirty) {
				this.enabled = true;
				this.hitRadius = 2;
			}

			this.attacking = true;

			if(this.gunner1Ready && this.dirty && GameScreen2.healthBarWidth > 0) {
				this.bloodAnimGunner1 = true;
				this.gunner1.health -= 20;
				this.limit = this.gunner1.health;
				if(this.limit < 0) {
					this.gunner1.health = 0;
					this.limit = 0;
				}

				if(this.gunner1.health == 0) {
					this.gunner1.health = 0;
					this.limit = 0;
				}
			}

			if(this.gunner2Ready && this.dirty && GameScreen2.healthBarWidth > 0) {
				this.bloodAnimGunner2 = true;
				this.gunner2.health -= 20;
				this.limit = this.gunner2.health;
				if(this.limit < 0) {
					this.gunner2.health = 0;
					this.limit = 0;
				}

				if(this.gunner2.health == 0) {
					this.gunner2.health = 0;
					this.limit = 0;
				}
			}
			break;
		case 35:
			if(!this.attackLocked) {
				if(this.dirty) {
					((Node)ParticleSystem.shadowMesh).setRenderingEnable(false);
				}
				if(!this.visible) {
					((Node)ParticleSystem.bodyMesh).setRenderingEnable(true);
				}
				this.visible = true;
				this.dirty = false;
				return;
			}
			break;
		case 42:
			if(!this.attackLocked) {
				if(this.visible) {
					((Node)ParticleSystem.bodyMesh).setRenderingEnable(false);
				}
				if(!this.dirty) {
					((Node)ParticleSystem.shadowMesh).setRenderingEnable(true);
				}
				this.visible = false;
				this.dirty = true;
				return;
			}
			break;
		case 51:
			return;
		default:
			break;
		}
	}

	// Picks the first camera side whose line of sight stays inside the arena, trying at most nine times.
	private void chooseCameraSide() {
		int step = 4;
		int attempts = 0;
		boolean searching = true;
		this.cameraSide = 0;
		while(searching) {
			++attempts;
			switch(this.cameraSide) {
			case 0:
				for(step = 4; step < 10; ++step) {
					float x = this.transform[3] + this.transform[2] * step;
					float z = this.transform[11] + this.transform[10] * step;
					if(x < -58.0F || x > 58.0F || z < -58.0F || z > 58.0F) {
						break;
					}
				}
				if(step < 10) {
					this.cameraSide = 2;
				}
				break;
			case 1:
				for(step = 4; step < 10; ++step) {
					float x = this.transform[3] - this.transform[2] * step;
					float z = this.transform[11] - this.transform[10] * step;
					if(x < -58.0F || x > 58.0F || z < -58.0F || z > 58.0F) {
						break;
					}
				}
				if(step < 10) {
					this.cameraSide = 3;
				}
				break;
			case 2:
				for(step = 4; step < 10; ++step) {
					float x = this.transform[3] + this.transform[0] * step;
					float z = this.transform[11] + this.transform[8] * step;
					if(x < -58.0F || x > 58.0F || z < -58.0F || z > 58.0F) {
						break;
					}
				}
				if(step < 10) {
					this.cameraSide = 1;
				}
				break;
			case 3:
				for(step = 4; step < 10; ++step) {
					float x = this.transform[3] - this.transform[0] * step;
					float z = this.transform[11] - this.transform[8] * step;
					if(x < -58.0F || x > 58.0F || z < -58.0F || z > 58.0F) {
						break;
					}
				}
				if(step < 10) {
					this.cameraSide = 0;
				}
				break;
			default:
				break;
			}

			if(step >= 10 || attempts > 8) {
				searching = false;
			}
		}
	}

	public final void update() {
		this.gunner1.render();
		this.gunner2.render();
		if(this.active && this.dirty) {
			this.targetMarker.render();
		}
		this.bloodEffect.render();
		this.greenGlow.render();
		if(GameScreen2.healthBarWidth == 0) {
			this.playerBlood.render();
		}
		this.healthPickup.render();
		this.pulseEffect.render();
		for(int i = 0; i < capacity; ++i) {
			particles[i].render();
		}
	}

	public final void render() {
		for(int i = 0; i < capacity; ++i) {
			particles[i].matrix[3] = 1000.0F;
			particles[i].matrix[7] = -100.0F;
			particles[i].matrix[11] = 1000.0F;
		}

		this.lifetimes[0] = -1;
		this.lifetimes[1] = -1;
		this.lifetimes[2] = 20;
		this.lifetimes[3] = -1;
		this.lifetimes[4] = -1;
		this.counters[0] = -1;
		this.counters[1] = -1;
		this.counters[2] = 0;
		this.counters[3] = -1;
		this.counters[4] = -1;
		this.gunner2.fireDelay = 2000;
		this.gunner1.fireDelay = 2000;
		this.kills = 0;
		((Node)ParticleSystem.shadowMesh).setRenderingEnable(true);
		((Node)ParticleSystem.bodyMesh).setRenderingEnable(false);
		this.enabled = true;
		this.cameraRig.animTime = 0;
		this.cameraRig.setPosition(-10.0F, 3.0F, 48.0F);
		super.enabled = true;
		this.bloodAnimGunner2 = false;
		this.bloodAnimGunner1 = false;
		this.hitCount = 0;
		this.shotCount = 0;
		this.shotCount = 0;
		this.hitCount = 0;
		this.kills = 0;
		this.gunner2Spawn = 0;
		this.gunner1Spawn = 0;
		this.gunner1.setPosition((float)this.gunner1Spawns[this.gunner1Spawn], 4.0F, (float)this.gunner1Spawns[this.gunner1Spawn + 1]);
		this.gunner2.setPosition((float)this.gunner2Spawns[this.gunner2Spawn], 4.0F, (float)this.gunner2Spawns[this.gunner2Spawn + 1]);
		this.exitProgress = 0;
		this.attackLocked = false;
		this.gunner2Ready = false;
		this.gunner1Ready = false;
		ModelRegistry.camera.save();
		((Transformable)ModelRegistry.getChild2(9, 5)).setTranslation(0.0F, 0.0F, 0.0F);
		this.healthPickup.setPosition(-10.0F, 4.0F, -4.0F);
		this.deathFrames = 0;
		this.bloodEffect.setPosition(-300.0F, 0.0F, 0.0F);
		GameScreen2.gameOver = false;
		this.exitReached = false;
		this.isPlaying = false;
		this.pulseEffect.animTime = 0;
		this.pulseEffect.setPosition(-200.0F, -500.0F, 200.0F);
		this.pulseEffect.setVisible(true);
		this.dirty = true;
	}
}
