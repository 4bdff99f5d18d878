/*
 * Abstract base for an object that holds a fixed pool of capacity model nodes fired as short-lived
 * shots. Subclasses supply draw, tick, input and reset. Setting spawnPending requests one shot,
 * transform gives the emitter matrix, and the final updateAll spawns, moves and retires pool
 * entries.
 */
import javax.microedition.m3g.Mesh;

public abstract class ParticleSystem 
{
	private boolean[] alive;
	public ModelNode[] particles;
	public boolean spawnPending;
	private int[] ages;
	public int[] enemiesInLevel;
	public byte enemyHealth = 100;
	public int capacity = 5;
	/**
	 * Static, but every constructor reallocates it, so creating another instance clears the shared
	 * kill counts.
	 */
	public static int[] enemiesKilled;
	protected float originX;
	protected float originY;
	protected float originZ;
	public boolean showEnemyHealth = false;
	public float[] transform;
	boolean swordDrawn, gunDrawn;
	public static Mesh swordMesh;
	public static Mesh gunMesh;
	public boolean enabled = true;
	/**
	 * At the default of 0, a particle is retired as soon as it lies any distance from the emitter
	 * in x or z.
	 */
	float shotRangeSquared = 0;


    public abstract void draw();
    
    public abstract void tick();
    
    public abstract void handleKeys(int delta, int keyBits);
	
    public abstract void keyPressed(int keyCode);
    
    public abstract void reset();
    
    
	public ParticleSystem()
	{
		enemiesInLevel = new int[5];
		enemiesKilled = new int[5];
		// The slots start null, so each must be filled before a spawn because updateAll
		// dereferences them.
		particles = new ModelNode[capacity];
		alive = new boolean[capacity];
		ages = new int[capacity];
	}
	
	// Spawns one pending particle at the emitter, then advances live particles
	// and retires those that leave the shot range or exceed 500 ms of age.
	public final void updateAll()
	{
		if(spawnPending)
		{
			for(int i = 0; i < capacity; ++i)
			{
				if((!alive[i]) && (spawnPending))
				{			
					alive[i] = true;
					// Clearing the flag here fills only the first free slot, and with no free slot
					// the request is dropped.
					spawnPending = false;
					particles[i].matrix[3] = transform[3] + (transform[0] * 0.75f);
					particles[i].matrix[7] = transform[7] + 2;
					particles[i].matrix[11] = transform[11] + (transform[8] * 0.75f);
					particles[i].matrix[2] = -transform[2];
					particles[i].matrix[10] = -transform[10];
					particles[i].matrix[0] = -transform[10];
					particles[i].matrix[8] = transform[2];
					particles[i].setColor(1, 0, 1, 0);
				}
			}
		}
		
		for(int i = 0; i < capacity; ++i)
		{
			if(alive[i])
			{
				// Age gain is capped at 100 per frame, so age alone retires a shot only after at
				// least six updates.
				if(Screen.frameDeltaMs > 100)
					ages[i] += 100;
				else
					ages[i] += Screen.frameDeltaMs;
				particles[i].advance(Screen.frameDeltaMs * 0.08f);
				if((((transform[3]-particles[i].matrix[3])*(transform[3]-particles[i].matrix[3])) + ((transform[11]-particles[i].matrix[11])*(transform[11]-particles[i].matrix[11]))) > shotRangeSquared ||
					ages[i] > 500)
				{
					alive[i] = false;
					ages[i] = 0;
					particles[i].matrix[3] = 1000;
					particles[i].matrix[11] = 1000;
				}
			}
		}
		spawnPending = false;
	}

}
