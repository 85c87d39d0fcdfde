import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends BaseScreen {
	public GameState hero;
public int level;
public Image backImage2;
	public Image cloudImageA;
	public Image aboutImage;
	public Menu menu;
public Camera camera;
public Image bannerImage;
public Drop[] enemies;
public Image dropImage;
	public Bird[] birds;
public Image barImage;
public Image barFrameImage;
public Coin[] coins;
	public Image actorImage;
	public Bullet2[] actorArray;
public Bug[] bugs;
public Image bugImage;
public Image flashImage;
public Blob[] blobs;
 public Image blobImage;
	public Image effectImage;
	public Projectile[] monsterArray;
	public Bar healthBar;
public Image gaugeImage;
public Bar energyBar;
public Enemy2[] animations;
public Effect[] effects;
 public Image imgEffect;
public Bar spriteListI;
public Image digitImage;
public Hazard[] buttons;
public Bar bonusBar;
public Image frameImage;
public Camera2 gameCamera;
 public Image hudImage;
	public int comboCount;
		public boolean paused;
public int cameraX;
public int ammo;
public int bombs;
public Bullet[] bulletArray;
 public Image bulletImage;
	
/**
 * States run 0 walk, 1 shoot, 2 recoil, 3 explode, 4 remains. Only states 3 and 4 move the blob
 * along, and removal happens only in state 4.
 */
private void drawBlobs(Graphics g)
{
	for(int counter = 0; counter < blobs.length; counter++)
		{
		if(!blobs[counter].removed)
		{
			blobs[counter].update();
			switch(blobs[counter].state)
			{
			
				case 0:
		blobs[counter].walk();
		blobs[counter].draw(g, blobImage);
					
					// hit spark at a random hit point for the first frames
					int l = GameUtil.randomRange(0, blobs[counter].hitPoints.length - 1); 
					if(blobs[counter].hitFrame < 6) 
					{
						
						
									// The spark uses two 21x44 frames from backImage2, alternated
									// by hitFrame % 2. It shows for 6 frames after hitFrame is
									// reset to 0.
									g.drawRegion(backImage2, 0, ( blobs[counter].hitFrame % 2)*44,21, 44, 0,
									
										 blobs[counter].posX + blobs[counter].hitPoints[l][0], 
											blobs[counter].posY + blobs[counter].hitPoints[l][1], 
											Graphics.BOTTOM | Graphics.HCENTER);
						
					
											 blobs[counter].hitFrame++; 
					}
					// rising damage numbers
					for(int i = 0; i < blobs[counter].scoreOffsets.length; i++)
					{  
						// Each score offset rises 2 pixels per frame until it reaches 15, so a new
						// number stays visible for about 8 frames.
						if(blobs[counter].scoreOffsets[i] < 15)
						{        
							drawScore(g	,blobs[counter].posX, 
						((blobs[counter].getTop() - (blobs[counter].scoreOffsets[i] += 2))));
						}
					}
				 
				break;
			
			
			case 1:
				blobs[counter].aim();
		
				blobs[counter].shoot();
				
		// The muzzle flash cycles through three 27x27 frames, centered on the flash position.
		if(++blobs[counter].flash.frame >= 3) blobs[counter].flash.frame = 0;       
		g.drawRegion(flashImage, 0, 
				(blobs[counter].flash.frame)*27, 27, 27, 0, blobs[counter].flash.x,  

						blobs[counter].flash.y, 
				 
			Graphics.VCENTER | Graphics.HCENTER);  
				blobs[counter].draw(g, blobImage);
			
				
								
	l = GameUtil.randomRange(0, blobs[counter].hitPoints.length - 1); 
			if(blobs[counter].hitFrame < 6)
			{
				g.drawRegion(backImage2, 0, ( blobs[counter].hitFrame % 2)*44,21, 
						44, 0,  blobs[counter].posX + 
					blobs[counter].hitPoints[l][0], 
						blobs[counter].posY + 
					blobs[counter].hitPoints[l][1], 
						
							Graphics.BOTTOM |
						 
				Graphics.HCENTER);
			blobs[counter].hitFrame++;
			}
					
				for(int i = 0; i < blobs[counter].scoreOffsets.length; i++)
					{
						if(blobs[counter].scoreOffsets[i] < 15)
						{
					drawScore(g,  blobs[counter].posX, 
				(blobs[counter].getTop() - (blobs[counter].scoreOffsets[i] += 2)));
						}
					}
				break;
			case 2:
				blobs[counter].recoil();
				
				
				blobs[counter].draw(g, blobImage);
			
				
                  
					// While recoiling, hit sparks are placed from recoilHitPoints instead of
					// hitPoints, so that array must also be non-empty.
					l = GameUtil.randomRange(0, blobs[counter].recoilHitPoints.length - 1); 
					if(blobs[counter].hitFrame < 6) 
					{
					
					g.drawRegion(backImage2, 0,( 
							blobs[counter].hitFrame % 2)*44,21, 
							44, 0,
							
							blobs[counter].posX + blobs[counter].recoilHitPoints[l][0], 
								blobs[counter].posY + blobs[counter].recoilHitPoints[l][1], 
								
										
									 Graphics.BOTTOM | Graphics.HCENTER);
						 
								
								blobs[counter].hitFrame++; 
					}
					for(int i = 0; i < blobs[counter].scoreOffsets.length; i++)
					{
						if(blobs[counter].scoreOffsets[i] < 15)
						{
					  drawScore(g, blobs[counter].posX, 
			(blobs[counter].getTop() - (blobs[counter].scoreOffsets[i] += 2)));
					}
					}
				break;
			case 3:
				// explosion with horizontal jitter, then the remains
				 if(blobs[counter].explosionFrame < 12)
				  {
					   // The explosion is shifted by a new random offset of up to 40 pixels each
					   // frame, which makes it jitter. Its four 56x95 frames repeat three times
					   // over 12 frames.
					   l = GameUtil.randomRange(-40, 40);
					  	   g.drawRegion(
							   aboutImage, 0, (blobs[counter].explosionFrame%4)*95,
							   
								56, 95, 0, 
								
									
							   blobs[counter].posX + l,
                          blobs[counter].posY,
					Graphics.BOTTOM | 
					   Graphics.HCENTER);
                  // State 4 is set on the final frame of the explosion, so the remains are drawn
                  // starting next frame. explosionFrame is not reset here.
                  if(blobs[counter].explosionFrame == 11) blobs[counter].state = 4;
					  blobs[counter].explosionFrame++;
				  }
				break;
			case 4:

				g.drawImage(hudImage, blobs[counter].posX, blobs[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);                 
				// Remains stay on screen until isFinished reports true. After that the blob is
				// skipped entirely, with no further updates.
				if(blobs[counter].isFinished())
	                  {	
	                   blobs[counter].removed = true;

	                 }

				break;
			}
		}
		}
 
}
	
/**
 * This uses the same state layout as drawBlobs. In state 1, a second spark at the bug's origin
 * also advances hitFrame, so the spark sequence ends sooner.
 */
private void drawBugs(Graphics g)
{
	for(int counter = 0; counter < bugs.length; counter++)
	{
		if(!bugs[counter].removed)
		{
			bugs[counter].update();
			switch(bugs[counter].state)
			{
			
			case 0:
		bugs[counter].walk();
		bugs[counter].draw(g, bugImage);
							
							int l = GameUtil.randomRange(0, bugs[counter].hitPoints.length - 1); 
							if(bugs[counter].hitFrame < 6)
							{
								g.drawRegion(backImage2, 0,( bugs[counter].hitFrame % 2)*44,21, 44, 0,
									bugs[counter].posX + bugs[counter].hitPoints[l][0], 
								bugs[counter].posY + bugs[counter].hitPoints[l][1], 
										Graphics.BOTTOM | 
									Graphics.HCENTER);
								
							bugs[counter].hitFrame++;
							}
				
							for(int i = 0; i < bugs[counter].scoreOffsets.length; i++)
						{
							if(bugs[counter].scoreOffsets[i] < 15)
								{
						drawScore(g,bugs[counter].posX,(bugs[counter].getTop() - (bugs[counter].scoreOffsets[i] += 2)));
								}
						}
				break;
			
			
			case 1:
				bugs[counter].aim();
		
				bugs[counter].shoot();
				
		if(++bugs[counter].flash.frame >= 3) bugs[counter].flash.frame = 0;       
		g.drawRegion(flashImage, 0, (bugs[counter].flash.frame)*27, 27, 27, 0, bugs[counter].flash.x,  
						bugs[counter].flash.y,  Graphics.VCENTER | Graphics.HCENTER);  
				bugs[counter].draw(g, bugImage);
			
				
							
							 l = GameUtil.randomRange(0, bugs[counter].hitPoints.length - 1); 
									if(bugs[counter].hitFrame < 6)
					{
						g.drawRegion(backImage2, 0, (bugs[counter].hitFrame % 2)*44,21, 44, 0, bugs[counter].posX + bugs[counter].hitPoints[l][0], 
						bugs[counter].posY + bugs[counter].hitPoints[l][1], 
									 Graphics.BOTTOM | Graphics.HCENTER);
						bugs[counter].hitFrame++;
					}
							if(bugs[counter].hitFrame < 6)
							{g.drawRegion(backImage2, 0, ( bugs[counter].hitFrame % 2)*44,21, 44, 0,bugs[counter].posX, bugs[counter].posY, 
										Graphics.BOTTOM | 
									Graphics.HCENTER);
	  
							bugs[counter].hitFrame++;
							}
							for(int i = 0; i < bugs[counter].scoreOffsets.length; i++)
					{
								if(bugs[counter].scoreOffsets[i] < 15)
								{
						drawScore(g,bugs[counter].posX, 
								(bugs[counter].getTop() - (bugs[counter].scoreOffsets[i] += 2)));
								}
					}
				break;
											 
			case 2:
				bugs[counter].recoil();
				
				
				bugs[counter].draw(g, bugImage);
					
					l = GameUtil.randomRange(0, bugs[counter].hitPoints.length - 1); 
										if(bugs[counter].hitFrame < 6)
										{
											
						g.drawRegion(backImage2, 0, 
								(bugs[counter].hitFrame % 2)*44,21, 44, 0,
								bugs[counter].posX + bugs[counter].hitPoints[l][0], 
							bugs[counter].posY + bugs[counter].hitPoints[l][1], 
												
												
												
										
									Graphics.BOTTOM | Graphics.HCENTER);
								bugs[counter].hitFrame++; }
						for(int i = 0; i < bugs[counter].scoreOffsets.length; i++)
						{
							if(bugs[counter].scoreOffsets[i] < 15)
							{
								drawScore(g, bugs[counter].posX, 
						(bugs[counter].getTop() - (bugs[counter].scoreOffsets[i] += 2)));
							}
						}
				break;
	
			
			case 3:
										if(bugs[counter].explosionFrame < 12)
										{l = GameUtil.randomRange(-30, 30);
											g.drawRegion(aboutImage, 0, (bugs[counter].explosionFrame % 4)*95,56, 95, 0, 
									bugs[counter].posX + l,bugs[counter].posY, 
													Graphics.BOTTOM | Graphics.HCENTER);
												if(bugs[counter].explosionFrame == 11) bugs[counter].state = 4;
											bugs[counter].explosionFrame++;}
				
							break;
			case 4:
				
						g.drawImage(hudImage, bugs[counter].posX, bugs[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);              
		 if(bugs[counter].isFinished())
	      {	
	          bugs[counter].removed = true;
				} break;

			}
			}
		}
	
}
	
	
/**
 * Mechs have no shoot state. Here 2 is a 5-frame cloud of 32x55 frames from cloudImageA, and 3 is
 * the remains.
 */
private void drawMechs(Graphics g)
{
	for(int counter = 0; counter < actorArray.length; counter++)
	{
		if(!actorArray[counter].removed)
		{
			actorArray[counter].update();
			switch(actorArray[counter].state)
			{
			
			case 0:
		actorArray[counter].walk();
		actorArray[counter].draw(g, actorImage);
		
		
							int l = GameUtil.randomRange(0, actorArray[counter].hitPoints.length - 1); 
									if(actorArray[counter].hitFrame < 6)
										{
										g.drawRegion(backImage2, 0, 
				(actorArray[counter].hitFrame % 2)*44, 
								21, 44, 0, 
			actorArray[counter].posX + actorArray[counter].hitPoints[l][0], 
						actorArray[counter].posY + actorArray[counter].hitPoints[l][1], 
											
	Graphics.BOTTOM | 
Graphics.HCENTER);
								
												actorArray[counter].hitFrame++; }
						for(int i = 0; i < actorArray[counter].scoreOffsets.length; i++)
												{

							
							if(actorArray[counter].scoreOffsets[i] < 15)
												{
												drawScore(g, actorArray[counter].posX,
																
	   (actorArray[counter].getTop() - (actorArray[counter].scoreOffsets[i] += 2)));
												}
												}
				break;
			
			
			case 1:
				actorArray[counter].attack();
			
				actorArray[counter].drawAttack(g, actorImage);
			
				
                  
					l = GameUtil.randomRange(0, actorArray[counter].hitPoints.length - 1); 
					if(actorArray[counter].hitFrame < 6) 
					{
					
					g.drawRegion(backImage2, 0,( 
							actorArray[counter].hitFrame % 2)*44,
							
							
							
							21, 
							44, 0,
							
							actorArray[counter].posX + 
						actorArray[counter].hitPoints[l][0],
						
						actorArray[counter].posY + 
						actorArray[counter].hitPoints[l][1], 
						
								
								
										
									 Graphics.BOTTOM | Graphics.HCENTER);
						 
						actorArray[counter].hitFrame++; 
					}
					for(int i = 0; i < actorArray[counter].scoreOffsets.length; i++)
					{
						if(actorArray[counter].scoreOffsets[i] < 15)
						{
					  drawScore(g, actorArray[counter].posX, 
			(actorArray[counter].getTop() - (actorArray[counter].scoreOffsets[i] += 2)));
					}
					}
				break;
			case 2:
				if(actorArray[counter].explosionFrame < 5)
		  {		   g.drawRegion(cloudImageA, 0, 
				(actorArray[counter].explosionFrame % 5)*55, 
						32, 55, 0,
					actorArray[counter].posX,
			actorArray[counter].posY,
					
					Graphics.BOTTOM |
					Graphics.HCENTER
													 );
			  
				   
				   
			  // explosionFrame % 5 is always the frame itself here, because the guard keeps the
			  // value at 4 or less.
			  if(actorArray[counter].explosionFrame == 4) actorArray[counter].state = 3;
		  actorArray[counter].explosionFrame++;
	}
				break;
			case 3:

				   g.drawImage(hudImage, actorArray[counter].posX, actorArray[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);                 
				   if(actorArray[counter].isFinished())
	                  {	
					   actorArray[counter].removed = true;

	                 }

				break;
			}
		}
		}
	
}
	
	
/**
 * The coins array is drawn here with states 0 walk, 1 attack, 2 explode with a 20-pixel jitter,
 * and 3 remains.
 */
private void drawShooters(Graphics g)
{
	for(int counter = 0; counter < coins.length; counter++)
	{
		if(!coins[counter].removed)
		{
			coins[counter].update();
			switch(coins[counter].state)
			{
			
			case 0:
		coins[counter].walk();
		coins[counter].draw(g, barFrameImage);
							
							int l = GameUtil.randomRange(0, coins[counter].hitPoints.length - 1); 
									if(coins[counter].hitFrame < 6)
									{
										g.drawRegion(backImage2, 0, 
						(coins[counter].hitFrame % 2)*44, 
								21, 44, 0,
								coins[counter].posX + coins[counter].hitPoints[l][0], 
																					  
						coins[counter].posY + coins[counter].hitPoints[l][1], 
											
																
										Graphics.BOTTOM | 
									Graphics.HCENTER);
								
												coins[counter].hitFrame++; }
					  
						for(int i = 0; i < coins[counter].scoreOffsets.length; i++)
												{     
							if(coins[counter].scoreOffsets[i] < 15)
																{
														drawScore(g, coins[counter].posX, 
				(coins[counter].getTop() - (coins[counter].scoreOffsets[i] += 2)));
																}
														}
				break;
												 
			case 1:
				coins[counter].attack();
            
				coins[counter].drawAttack(g, barFrameImage);
            
                  
					l = GameUtil.randomRange(0, coins[counter].hitPoints.length - 1); 
					if(coins[counter].hitFrame < 6) 
					{
					
					g.drawRegion(backImage2, 0,( 
							coins[counter].hitFrame % 2)*44,
							21, 
					44, 0,
					coins[counter].posX + coins[counter].hitPoints[l][0], 
															 coins[counter].posY + coins[counter].hitPoints[l][1], 
					 
						
							Graphics.BOTTOM | Graphics.HCENTER);  
								
						coins[counter].hitFrame++; 
					}
					for(int i = 0; i < coins[counter].scoreOffsets.length; i++)
					{
						if(coins[counter].scoreOffsets[i] < 15)
						{
					  drawScore(g, coins[counter].posX, 
			(coins[counter].getTop() - (coins[counter].scoreOffsets[i] += 2)));
					}
					}
				break;
						   
			case 2:
				if(coins[counter].explosionFrame < 12)
			  {
				   l = GameUtil.randomRange(-20, 20);
				  	   g.drawRegion(
						   aboutImage, 0, 
						   (coins[counter].explosionFrame%4)*95,
				56, 95, 0, 
						   coins[counter].posX + l,
			  coins[counter].posY,
			Graphics.BOTTOM | 
Graphics.HCENTER);
				  if(coins[counter].explosionFrame == 11) coins[counter].state = 3;
				  coins[counter].explosionFrame++;
			  }
				break;
			
			case 3:
				 g.drawImage(hudImage, coins[counter].posX, coins[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);  
				if(coins[counter].isFinished())
                  {	
                 coins[counter].removed = true;
               }
				break;
			}
		}
		}
	
}
	
	
	
	
	
private void drawBirds(Graphics g)
{
	for(int counter = 0; counter < birds.length; counter++)
	{
		if(!birds[counter].removed)
		{
			birds[counter].update();
			switch(birds[counter].state)
			{
			
			case 0:
						birds[counter].walk();
						birds[counter].draw(g, barImage);
						
		  // Birds show only 2 spark frames, not 6.
		  if(birds[counter].hitFrame < 2)
						{int l = GameUtil.randomRange(0,2); 
						g.drawRegion(backImage2, 0, 
				(birds[counter].hitFrame % 2)*44,
						21, 44, 0,
						birds[counter].posX + birds[counter].hitPoints[l][0], 
				birds[counter].posY + birds[counter].hitPoints[l][1], 
							
								 Graphics.BOTTOM | 
							  Graphics.HCENTER);
							
						birds[counter].hitFrame++; }
			for(int i = 0; i < birds[counter].scoreOffsets.length; i++)
				{

					if(birds[counter].scoreOffsets[i] < 15)
					{
						drawScore(g, birds[counter].posX, 
								
	birds[counter].getTop() - (birds[counter].scoreOffsets[i] += 2));
					}

            }
				break;
			
			
			case 1:
		birds[counter].attack();
	
		birds[counter].drawAttack(g, barImage);
	
  
			   if(birds[counter].hitFrame < 2)
			{
			   int l = GameUtil.randomRange(0,2); 
			
			   	g.drawRegion(backImage2, 0,(
			   	birds[counter].hitFrame % 2)*44, 21, 
			   	
			   	44, 0,
			   	
			   	birds[counter].posX + birds[counter].hitPoints[l][0], 
			  birds[counter].posY + birds[counter].hitPoints[l][1], 
					
			
							
		Graphics.BOTTOM | Graphics.HCENTER); 
					
			 birds[counter].hitFrame++; }
		
					for(int i = 0; i < birds[counter].scoreOffsets.length; i++)
					{
						if(birds[counter].scoreOffsets[i] < 15)
						{
							 drawScore(g, birds[counter].posX,
						  (birds[counter].getTop() - (birds[counter].scoreOffsets[i] += 2)));
						}
					}
				break;
                                             
			
			case 2:
		if(birds[counter].explosionFrame < 5)
	  {
						g.drawRegion(cloudImageA, 0, (birds[counter].explosionFrame % 5)*55,32, 55, 0, birds[counter].posX,birds[counter].posY,Graphics.BOTTOM | 
							Graphics.HCENTER 
												
					);
						if(birds[counter].explosionFrame == 4) birds[counter].state = 3;
						birds[counter].explosionFrame++;
					}
				break;
			
			case 3:
				   g.drawImage(hudImage, birds[counter].posX, birds[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);
				   if(birds[counter].isFinished())
	                  {	
	                    birds[counter].removed = true;
	
	                 }

				break;
			}
			
		    }
		}
	
}



  // Draws the hero's damage value as 5x7 digits from the number strip.
  private void drawScore(Graphics g, int x, int y)
  {
	 // Digits are 5 pixels wide and 7 pixels tall, stacked vertically in numberImage, so digit d
	 // sits at source y = d * 7. For example, damage 1234 draws the rows for 1, 2, 3 and 4 at x,
	 // x+5, x+10 and x+15.
	 if(camera.damage >= 1000)
	 {
		// The thousands digit is damage/1000 with no modulo, so it indexes a real digit row only
		// while damage stays below 10000.
		g.drawRegion(super.numberImage, 0, 
				(camera.damage/1000) * 7, 
						5, 7, 0, x, y,
						Graphics.TOP | Graphics.LEFT);
			g.drawRegion(super.numberImage, 0,
					(camera.damage % 1000/100) * 7,
					5, 7, 0, x + 5, y,
					Graphics.TOP | Graphics.LEFT);
					g.drawRegion(super.numberImage, 0,
						(camera.damage % 100/10) * 7,
						5, 7, 0, x + 10, y,
						Graphics.TOP | Graphics.LEFT);
						g.drawRegion(super.numberImage, 0,
								(camera.damage % 10) * 7,
						5, 7, 0, x + 15, y,
						Graphics.TOP | Graphics.LEFT);
	 }
	 else
		 if(camera.damage >= 100)
		 {
			g.drawRegion(super.numberImage, 0, 
						(camera.damage/100) * 7,
						5, 7, 0, x, y,
						Graphics.TOP | Graphics.LEFT);
						g.drawRegion(super.numberImage, 0,
							(camera.damage % 100/10) * 7,
							5, 7, 0, x + 5, y,
							Graphics.TOP | Graphics.LEFT);
							g.drawRegion(super.numberImage, 0,
								(camera.damage % 10) * 7,
								5, 7, 0, x + 10, y,
								Graphics.TOP | Graphics.LEFT);
		 }
		 else
			 if(camera.damage >= 10)
			 {
			 	// The two-digit case starts at x + 5, not at x, so its digits line up with the
			 	// last two columns of the wider cases.
			 	g.drawRegion(super.numberImage, 0, 
							(camera.damage/10) * 7,
							5, 7, 0, x + 5, y,
							Graphics.TOP | Graphics.LEFT);
							g.drawRegion(super.numberImage, 0,
								(camera.damage % 10) * 7,
								5, 7, 0, x + 10, y,
								Graphics.TOP | Graphics.LEFT);
			 }
			 else
				{
 // A single digit, including zero, is drawn at x.
 g.drawRegion(super.numberImage, 0, (camera.damage % 10) * 7,
		5, 7, 0, x, y, Graphics.TOP | Graphics.LEFT);
				}
  } 
	
	
	
	

	
/**
 * Unlike the other lists, enemies are not updated here. A dead one goes straight from the cloud
 * animation to removed, with no remains state.
 */
private void drawEffects(Graphics g)
{
	for(int counter = 0; counter < enemies.length; counter++)
	{
		if(!enemies[counter].removed)
		{
			switch(enemies[counter].state)
			{
			
			case 0:
		enemies[counter].walk();
		enemies[counter].draw(g, dropImage);
		
							// This spark is drawn at the drop's own position, not at a hit point.
							if(enemies[counter].hitFrame < 2)
							{g.drawRegion(backImage2, 0, (enemies[counter].hitFrame % 2)*44, 21, 44, 0, enemies[counter].posX, enemies[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);
							enemies[counter].hitFrame++; }
							for(int i = 0; i < enemies[counter].scoreOffsets.length; i++)
				{
					if(enemies[counter].scoreOffsets[i] < 15)
					{
						drawScore(g, 
				enemies[counter].posX, enemies[counter].getTop() - (enemies[counter].scoreOffsets[i] += 2));
					}
				}
				break;
					
							
			case 1:
				if(enemies[counter].explosionFrame < 5)
					{g.drawRegion(cloudImageA, 0,(
							enemies[counter].explosionFrame % 5)*55, 32, 55, 0,
							enemies[counter].posX,	enemies[counter].posY,	
									Graphics.BOTTOM | 
							
								  Graphics.HCENTER);
							
										// Removal happens on the last cloud frame, which is still
										// drawn first, so the animation is not cut short.
										if(enemies[counter].explosionFrame == 4) 
				enemies[counter].removed = true;
									enemies[counter].explosionFrame++;}
				break;
			}
			}
	}
	
}
	
	
	
private void drawCurrentScene(Graphics g)
{
	camera.update();
	// The hero's state chooses the single update-and-draw routine that runs this frame. States
	// with no case here draw no hero.
	switch(camera.state)
	{
	
	case 0:
		handleMove(g);
		break;


		case 1:
		drawJump(g);
		break;
	
	case 2:
		handleHurt(g);
		break;
		
		case 3:
		drawAttack(g);
		break;
	
		case 4:
		drawIdle(g);
		break;
		
		case 5:
		drawSpecial(g);
		break;
			
		case 6:
		drawCrouch(g);
		break;
	
		case 7:
	drawLand(g);
		break;
	
		case 8:
	drawClimb(g);
		break;
	
		case 9:
	drawRun(g);
		break;	
	
		case 10:
	updateFall(g);
		break;
		
		case 11:
	 checkTriggers(g);
		break;
		
		case 12:
	handleAction(g);
		break;
		
		case 13:
	drawResultScreen(g);
		break;

		case 14:
	drawEndScreen(g);
		break;
	}
	
	// Both timers are decremented every frame, even after they reach zero, so they keep going
	// negative until something resets them. A message shows only while its timer is still
	// positive.
	if(--camera.levelUpTimer>0&& camera.state!=14)
	{g.setColor(16711680);
	int textX=camera.posX;
	int textY=camera.posY-60;
	g.drawString("升级", textX, textY, 17);   
	}
	
	
	if(--camera.skillTimer>0&& camera.state!=14)
	{g.setColor(16711680);
	g.drawString("学会二段蹦", camera.posX, camera.posY-80, 17);
	}
	

	
	
	// The pause key and both potion keys are ignored in state 14, so nothing can interrupt the
	// ending sequence.
	if(isKeyDown((byte)0) && camera.state!=14) setGameState((byte)5);
	 // use a health potion
	 if(isKeyDown((byte)7) && camera.state!=14 && camera.healthPotions > 0)
        {
            // A potion is used up only when the count is positive. The heal is then clamped to
            // maxHealth, so a potion used at nearly full health wastes the excess.
            camera.healthPotions--;
	
				 camera.health += 50; 
				if(camera.health > camera.maxHealth) 
					camera.health = camera.maxHealth;
        }
	 
	 // use an energy potion
	 if(isKeyDown((byte)15) && camera.state!=14 && camera.energyPotions > 0)
     {
         camera.energyPotions--;
	 
			 // Energy is clamped the same way. For example, energy 60 with maxEnergy 100 gives 60
			 // + 70 = 130, which is clamped to 100.
			 camera.energy += 70;
		
			if(camera.energy > camera.maxEnergy)
				camera.energy = camera.maxEnergy;
     }
	
}

    private void drawEndScreen(Graphics g)
    {
        // The ending flag is set again every frame while in state 14. The game switches to state
        // 26 only once the camera reports that the ending has finished.
        camera.ending = true;
        camera.drawEnding(g, bannerImage);
      
        if(camera.endingDone)
       {
            setGameState((byte)26);
       }
    }
    
    private void drawResultScreen(Graphics g)
    { 
        // The result screen updates its own animation every frame. It has no exit here, so another
        // path must change the camera state.
        camera.updateResult();
        camera.drawResult(g, bannerImage);
        
    }
}
