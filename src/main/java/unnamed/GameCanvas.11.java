package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	
	public int phase = 0;
	public Main midlet;
	private Graphics graphics;
	public static long timer;
	public HeroView coinSprite;
	public byte[] collisionMap = new byte[32768];
	public int keyFire = 23;
	public int bonusCount;
	public Actor player;
	public int cameraX2;
	public int cameraY2;
	public KeyState keyState = new KeyState();
	public static NodeList[] sprites = new NodeList[16];
	public int cameraY3;
	public int scrollX;
	public int scrollY;
	public Main$1 gameState;

	// Runs one update step for an actor and returns the node from which iteration continues.
	private Actor updateActor(int idx, Actor n) {
		Actor next = n;
		int spriteDelta = (n.x>>1)-this.scrollX+104;
		if(spriteDelta > 350) {
			if(idx != 12)
			return n;
		}
		int code = n.type&127;
		if(code == 35) {
			if(n.anim.state == 0 || n.anim.state == 2 || n.anim.state == 3) {
				byte[] anim = n.model.sequence.data;
				int ry = n.model.frames[anim[n.anim.frameIndex+0]].height;
				this.computeActorPosition(n);
				int dx = Math.abs(this.gameState.heroX-this.cameraX2);
				int dy = Math.abs(this.gameState.heroY-this.cameraY2);
				if(dx < 15 && dy < 20) {
					int code2 = n.anim.id;
					if(code2 < 7) {
						Actor p;
						this.gameState.coins++;
						this.midlet.music.play((int)7, (int)1);
						this.gameState.score += 200;
						int xx = 0;
						int yy = 0;
						int w = n.model.frames[anim[n.anim.frameIndex+0]].width;
						if((n.anim.flags&128) == 0)
						xx = n.anim.offsetX+(int)anim[n.anim.frameIndex+4]+w/2; else
						xx = n.anim.offsetX+(n.model.width-w-anim[n.anim.frameIndex+4])+w/2;
						yy = n.anim.offsetY+(int)anim[n.anim.frameIndex+5]-20;
						xx<<=1;
						yy<<=1;
						(p = this.sprites[14].createNode(n.x+xx, n.y+yy, 127, null)).anim.state = 0;
						p.vy = 200;
					}
					else
					if(code2 < 13) {
						this.gameState.health = 10;
						this.midlet.music.play((int)8, (int)1);
						int xx2 = 0;
						int yy2 = 0;
						int w2 = n.model.frames[anim[n.anim.frameIndex+0]].width;
						if((n.anim.flags&128) == 0)
						xx2 = n.anim.offsetX+(int)anim[n.anim.frameIndex+4]+w2/2; else
						xx2 = n.anim.offsetX+(n.model.width-w2-anim[n.anim.frameIndex+4])+w2/2;
						yy2 = n.anim.offsetY+(int)anim[n.anim.frameIndex+5]+15;
						xx2<<=1;
						yy2<<=1;
						Actor p2;
						(p2 = this.sprites[14].createNode(n.x+xx2, n.y+yy2, 126, null)).anim.state = 0;
					}
					else
					if(code2 < 19) {
						this.gameState.score += 15;
						this.midlet.music.play((int)6, (int)1);
					}
					else
					if(code2 < 25) {
						this.gameState.score += 25;
						this.midlet.music.play((int)6, (int)1);
					}
					else
					if(code2 < 31) {
						this.gameState.score += 75;
						this.midlet.music.play((int)6, (int)1);
					}
					else
					if(code2 < 37) {
						this.gameState.score += 35;
						this.midlet.music.play((int)6, (int)1);
					}
					else
					if(code2 < 43) {
						this.gameState.score += 50;
						this.midlet.music.play((int)6, (int)1);
					}
					else
					if(code2 < 49) {
						this.gameState.score += 5;
						this.midlet.music.play((int)6, (int)1);
					}
					else
					if(code2 < 55) {
						this.gameState.score += 100;
						this.midlet.music.play((int)6, (int)1);
					}
					return this.sprites[idx].remove(n);
				}
				else {
					if(n.anim.state == 2) {
						n.vy += 500;
						if(n.vy > 3500) n.vy = 3500;
						this.cameraY2 = n.anim.screenY+(2+ry);
						int yo = 0;
						int ready = 0;
						if(n.vy > 2000) {
							// Scan downward through the collision map for ground
							for(; yo <= n.vy>>8; yo += 4) {
								if(ready != 0) break;
								ready = this.collisionMap[(this.scrollX+this.cameraX2>>3)+(this.scrollY+this.cameraY2+yo>>3<<9)];
								if(ready < 0) ready += 256;
								if(ready > 0) {
									n.anim.state = 3;
									n.vy = (short) (yo+4);
									{
										if((this.cameraY2+this.scrollY+n.vy&7) > 0) {
											n.vy += 8-(int) (this.cameraY2+this.scrollY+n.vy&7);
										}
										n.vy -= 8;
									}
									n.vy <<= 8;
								}
							}
						}
						n.y += n.vy>>7;
					}
				}
			}
			if(n.anim.frame == n.anim.lastFrame) {
				if(n.anim.state == 1) {
					n.anim.state = 2;
					this.updateSprite(n.anim.baseAnimation+1, n.anim.flags, this.cameraY3, n);
					next = this.sprites[idx].findPrevious(n);
					this.sprites[idx].unlink(n);
					this.sprites[12].append(n);
				}
				else {
					if(n.anim.state == 0) {
						this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
					}
					else {
						this.updateSprite(n.anim.baseAnimation+1, n.anim.flags, this.cameraY3, n);
					}
				}
			}
		}
		else {
			if(code >= 57 && code < 61) {
				if(n.anim.frame != n.anim.lastFrame) return next;
				if(n.anim.state == 0) {
					this.computeActorPosition(n);
					int dx2 = Math.abs(this.gameState.heroX-(this.cameraX2+0));
					int dy2 = Math.abs(this.gameState.heroY+15-(this.cameraY2+0));
					if(dx2 < 10 && dy2 < 10) {
						n.anim.state = 1;
						this.updateSprite(n.anim.baseAnimation+1, n.anim.flags, this.cameraY3, n);
						this.midlet.music.play((int)9, (int)1);
						if(code != 57 && code != 59) {
							this.gameState.velocityY = -9050;
							this.updateSprite(7, this.player.anim.flags, this.cameraY3, this.player);
						}
						else {
							this.gameState.velocityY = -6550;
							this.updateSprite(7, this.player.anim.flags, this.cameraY3, this.player);
						}
					}
					else {
						this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
					}
				}
				else {
					if(code < 59) {
						this.updateSprite(n.anim.baseAnimation+2, n.anim.flags&128, this.cameraY3, n);
					}
					else {
						if(n.anim.state == 1) {
							n.anim.state = 2;
							this.updateSprite(n.anim.baseAnimation+2, n.anim.flags, this.cameraY3, n);
						}
						else {
							n.anim.state = 0;
							this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
						}
					}
				}
			}
			else {
				if((code >= 37 && code < 43) || code == 63) {
					if(n.anim.frame != n.anim.lastFrame) return next;
					if(n.anim.state == 0) {
						this.computeActorPosition(n);
						int dx3 = Math.abs(this.gameState.heroX-(int) (this.cameraX2+0));
						int dy3 = Math.abs(this.gameState.heroY+10-(int) (this.cameraY2+0));
						if(dx3 < 10 && dy3 < 15 && this.gameState.health > 0) {
							n.anim.state = 1;
							this.updateSprite(n.anim.baseAnimation+1, n.anim.flags, this.cameraY3, n);
							this.midlet.music.play((int)10, (int)1);
							if(this.gameState.invulnerable == 0) {
								switch(code) {
									case 37:
									case 40:
									case 63: {
										this.gameState.health--;
										if(code == 63) this.knockBack(this.player.anim.flags+128, false);
										break;
									}
									case 38:
									case 41: {
										this.gameState.health -= 2;
										break;
									}
									default: {
										this.gameState.health -= 4;
										break;
									}
								}
							}
							if(this.gameState.health <= 0) {
								this.knockBack(this.player.anim.flags+128, true);
							}
						}
						else {
							this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
						}
					}
					else {
						if(code < 40) {
							this.updateSprite(n.anim.baseAnimation+2, n.anim.flags&128, this.cameraY3, n);
						}
						else {
							if(n.anim.state == 1) {
								if(code == 63) {
									this.computeActorPosition(n);
									if(Math.abs(this.gameState.heroX-(this.cameraX2+0)) > 40) {
										n.anim.state = 2;
										this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
									}
									else {
										this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
									}
								}
								else {
									n.anim.state = 2;
									this.updateSprite(n.anim.baseAnimation+2, n.anim.flags, this.cameraY3, n);
								}
							}
							else {
								n.anim.state = 0;
								this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
							}
						}
					}
				}
				else {
					if(code >= 30 && code < 33) {
						if(n.anim.state != 0) {
							if(n.anim.frame == n.anim.lastFrame) {
								this.updateSprite(n.anim.baseAnimation+2, n.anim.flags&128, this.cameraY3, n);
							}
							return next;}
						this.computeActorPosition(n);
						int dx4 = Math.abs(this.gameState.heroX-this.cameraX2);
						int dy4 = Math.abs(this.gameState.heroY-this.cameraY2);
						if(dx4 < 13 && dy4 < 15 && (this.player.anim.id == 9||this.player.anim.id == 22)) {
							byte[] anim2 = n.model.sequence.data;
							int rx2 = n.model.frames[anim2[n.anim.frameIndex+0]].width;
							int ry2 = n.model.frames[anim2[n.anim.frameIndex+0]].height;
							int xx3 = 0;
							int yy3 = 0;
							if((n.anim.flags&128) == 0) xx3 = (rx2+anim2[n.anim.frameIndex+4]*2)/2; else
							xx3 = (rx2+(n.model.width-rx2-anim2[n.anim.frameIndex+4])*2)/2;
							yy3 = (anim2[n.anim.frameIndex+5]*2+ry2)/2;
							int amt = 1;
							if(code > 30) amt = 2;
							if(code > 31) amt = 3;
							for(int i = 0; i < amt; i++) {
								int decor = 0;
								{
									int roll = Util.randomInt(0, 101);
									if(roll < 45) decor = 2; else
										if(roll < 60) decor = 3; else
											if(roll < 70) decor = 5; else
												if(roll < 80) decor = 6; else
													if(roll < 90) decor = 4; else
														if(roll < 95) decor = 8; else
										decor = 1;
								}
								HeroView coin = this.coinSprite;
								Actor c;
								(c = this.sprites[idx].addSorted(n.x+(xx3<<1),n.y+(yy3<<1),35,decor*6+2*i,this.cameraY3,coin)).anim.state = 1;
								byte[] coinAnim = c.model.sequence.data;
								int halfWidth = c.model.frames[coinAnim[c.anim.frameIndex+0]].width/2;
								c.x -= (halfWidth<<1)+6;
								c.vy = 0;
							}
							n.anim.state = 1;
							this.updateSprite(n.anim.baseAnimation+1, n.anim.flags, this.cameraY3, n);
							this.midlet.music.play((int)5, (int)1);
						}
						else {
							if(n.anim.frame == n.anim.lastFrame) this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
						}
					}
					else {
						if(code == 65) {
							if(n.anim.screenX == 0 && n.anim.screenY == 0) return next;
							if(this.collides(n, this.player, 1) && this.gameState.invulnerable == 0) {
								this.gameState.health--;
								this.knockBack(n.anim.flags&128, false);
								next = this.sprites[idx].remove(n);
							}
							else {
								if(n.anim.screenX < -150 || n.anim.screenX > 350) {
									next = this.sprites[idx].remove(n);
								}
								else {
									n.x+=n.vx>>9;
									if(this.collides(n, this.player, 1) && this.gameState.invulnerable == 0) {
										this.gameState.health--;
										this.knockBack(n.anim.flags&128, false);
										next = this.sprites[idx].remove(n);
									}
									else {
										n.x+=n.vx>>9;
										byte[] anim3 = n.model.sequence.data;
										int w3 = n.model.frames[anim3[0]].width;
										int xx4 = 0;
										int yy4 = 0;
										if((n.anim.flags&128) == 0) xx4 = n.anim.screenX+(w3+anim3[4]*2)/2; else
										xx4 = n.anim.screenX+(w3+(n.model.width-w3-anim3[4])*2)/2;
										yy4 = n.anim.screenY+((int)anim3[5]+(int) n.model.frames[anim3[0]].height);
										int dst = this.collisionMap[(this.scrollX+xx4-8>>3)+(this.scrollY+yy4>>3<<9)];
										int dsm = this.collisionMap[(this.scrollX+xx4>>3)+(this.scrollY+yy4>>3<<9)];
										int dsb = this.collisionMap[(this.scrollX+xx4+8>>3)+(this.scrollY+yy4>>3<<9)];
										if(dst < 0) dst += 256;
										if(dsm < 0) dsm += 256;
										if(dsb < 0) dsb += 256;
										if(dst+dsm+dsb > 0) {
											next = this.sprites[idx].remove(n);
										}
										else {
											if(n.anim.frame == n.anim.lastFrame) this.updateSprite(n.anim.id, n.anim.flags, this.cameraY3, n);
										}
									}
								}
							}
						}
						else {
							if(code == 48) {
								if(n.anim.state < 2) {
									this.computeActorPosition(n);
									int xx5 = this.cameraX2;
									int yy5 = this.cameraY2;
									int dx5 = Math.abs(this.gameState.heroX-xx5);
									int dy5 = Math.abs(this.gameState.heroY-10-yy5);
									if(n.anim.state == 0) {
										int roll = Util.randomInt(0, 256);
										if(dx5 < 50 && this.gameState.heroY+30 > yy5 && this.gameState.heroY-130 < yy5 && roll < 20) {
											if(this.cameraY3 > 50 && n.anim.frame != n.anim.firstFrame) {
												n.anim.state = 1;
												this.updateSprite(n.anim.baseAnimation+1, n.anim.flags, this.cameraY3, n);
											}
										}
									}
									else {
										if(dx5 < 12 && dy5 < 20 && this.gameState.invulnerable == 0) {
											this.updateSprite(n.anim.baseAnimation+2, n.anim.flags, this.cameraY3, n);
											n.anim.state = 2;
											this.gameState.health--;
											this.knockBack(n.anim.flags+128, false);
										}
										else {
											n.vy += 500;
											if(n.vy > 3500) n.vy = 3500;
											int yo2 = 0;
											int ready2 = 0;
											// Scan downward through the collision map for ground
											for(; yo2 <= n.vy>>8; yo2 += 4) {
												if(ready2 != 0) break;
												ready2 = this.collisionMap[(this.scrollX+xx5>>3)+(this.scrollY+yy5+yo2>>3<<9)];
												if(ready2 < 0) ready2 += 256;
												if(ready2 > 0 && ready2 != 176) {
													n.anim.state = 3;
													this.updateSprite(n.anim.baseAnimation+2, n.anim.flags, this.cameraY3, n);
													n.vy = (short) (yo2+4);
													{
														if((yy5+this.scrollY+n.vy&7) > 0) {
															n.vy += 8-(int) (yy5+this.scrollY+n.vy&7);
														}
														n.vy -= 8;
													}
													n.vy <<= 8;
												}
											}
											n.y += n.vy>>7;
											if(n.y >= 9110-192) {
												n.anim.state = 3;
											}
										}
									}
								}
								else {
									if(n.anim.state == 2) {
										this.computeActorPosition(n);
										int xx6 = this.cameraX2;
										int yy6 = this.cameraY2;
										n.vy += 500;
										if(n.vy > 3500) n.vy = 3500;
										int yo3 = 0;
										int ready3 = 0;
										for(; yo3 <= n.vy>>8; yo3 += 4) {
											if(ready3 != 0) break;
											ready3 = this.collisionMap[(this.scrollX+xx6>>3)+(this.scrollY+yy6+yo3>>3<<9)];
											if(ready3 < 0) ready3 += 256;
											if(ready3 > 0 && ready3 != 176) {
												n.anim.state = 2;
												n.vy = (short) (yo3+4);
												{
													if((yy6+this.scrollY+n.vy&7) > 0) {
														n.vy += 8-(int) (yy6+this.scrollY+n.vy&7);
													}
													n.vy -= 8;
												}
												n.vy <<= 8;
											}
										}
										n.y += n.vy>>7;
									}
								}
								if(n.anim.frame == n.anim.lastFrame) {
									if(n.anim.state == 0) {
										this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
									}
									else {
										if(n.anim.state == 1) {
											this.updateSprite(n.anim.baseAnimation+1, n.anim.flags, this.cameraY3, n);
										}
										else {
											next = this.sprites[idx].remove(n);
										}
									}
								}
							}
							else {
								if(code != 54 && code != 55) {
									if(code == 127) {
										n.y -= 4;
										n.anim.state++;
										if(n.anim.state > 20) {
											next = this.sprites[14].remove(n);
										}
									}
									else {
										if(code == 126) {
											byte[] anim5 = this.player.model.sequence.data;
											int rx3 = this.player.model.frames[anim5[this.player.anim.frameIndex+0]].width;
											int xx7 = 0;
											int yy7 = 0;
											if((this.player.anim.flags&128) == 0) xx7 = this.player.anim.offsetX+anim5[this.player.anim.frameIndex+4]+rx3/2; else
											xx7 = this.player.anim.offsetX+(this.player.model.width-rx3-anim5[this.player.anim.frameIndex+4])+rx3/2;
											yy7 = this.player.anim.offsetY+(int) anim5[this.player.anim.frameIndex+5]+15;
											n.x = this.player.x+(xx7<<1)+n.vx;
											n.y = (short) (this.player.y+(yy7<<1)+n.vy);
											n.vx += 8;
											n.vy -= 8;
											n.anim.state++;
											if(n.anim.state > 15) {
												next = this.sprites[14].remove(n);
											}
										}
										else {
											if(code >= 2 && code < 6) {
												this.processActor(idx, code, n);
											}
											else {
												if(code == 100) {
													this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
													int w4 = n.model.width;
													w4--;
													w4--;
													if((n.anim.flags&128) == 0) this.cameraX2 = n.anim.screenX+1; else
													this.cameraX2 = n.anim.screenX+(1+w4*2)/2;
													this.cameraY2 = n.anim.screenY+1;
													int dx6 = Math.abs(this.gameState.heroX-this.cameraX2+30);
													int dy6 = Math.abs(this.gameState.heroY-(this.cameraY2+0));
													if(n.anim.state == 0 && dx6 < 50 && dy6 < 30 && (this.keyState.hitSides>>3&1) != 0) {
														n.anim.state = 1;
														int itm = n.anim.id&127;
														this.gameState.action = itm+1;
														{
															if(this.gameState.holding != 0 && (n.anim.id&127) < 10) {
																this.gameState.action = 0;
															} else {
																this.bonusCount = 0;
															}
														}
													}
												}
												else {
													if(code == 101) {
														this.updateSprite(n.anim.baseAnimation, n.anim.flags, this.cameraY3, n);
														int w5 = n.model.width;
														w5--;
														w5--;
														if((n.anim.flags&128) == 0) this.cameraX2 = n.anim.screenX+1; else
														this.cameraX2 = n.anim.screenX+(1+w5*2)/2;
														this.cameraY2 = n.anim.screenY+1;
														int dx7 = Math.abs(this.gameState.heroX-this.cameraX2+30);
														int dy7 = Math.abs(this.gameState.heroY-(this.cameraY2+0));
														if(n.anim.state == 0 && dx7 < 80 && dy7 < 30 && (this.keyState.hitSides>>3&1) != 0) {
															n.anim.state = 1;
															int mm = -1;
															int itm2 = n.anim.id&127;
															{
																if(itm2 == 0) {
																	this.gameState.action = 101;
																	mm = 0;
																} else {
																	if(itm2 == 2) {
																		this.gameState.action = 103;
																		mm = 2;
																	} else {
																		if(itm2 == 4) {
																			this.gameState.action = 105;
																			mm = 3;
																		} else {
																			if(itm2 == 5) {
																				this.gameState.action = 106;
																				mm = 4;
																			}
																		}
																	}
																}
															}
															if(mm != -1) {
																this.midlet.music.play((int)15, (int)1);
															}
														}
													}
												}
											}
										}
									}
								}
								else {
									next = this.processSpecialActor(idx, code, n);
								}
							}
						}
					}
				}
			}
		}
		return next;
	}
	private void updateSprites() {
		Actor n = null;
		for(int idx = 4; idx < 15; idx++) {
			if(this.sprites[idx].head == null) continue;
			n = this.sprites[idx].head;
			int offset = 0;
			offset = this.sprites[idx].count-5;
			if(offset < 0) offset = 0;
			while((offset--) > 0 && n != null) n = n.next;
			while(n != null) {
				int code = n.type;
				code&=127;
				if(code != 0) {
					n = this.updateActor(idx, n);
				}
				if(n != null) n = n.next;
			}
		}
	}

	// Input state polled by the actor logic.
	public class KeyState {
		public int keyCode;
		public int gameAction;
		public int pressed;
		public int released;
		public int hitSides;
		public int held;
		public int repeat;
	}
}
