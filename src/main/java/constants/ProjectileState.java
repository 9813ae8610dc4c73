package unnamed;

public interface ProjectileCatalog {
    ImageRef arrowSprite = new ImageRef(1185,1108,0);
    /**
     * Built from a new ImageRef with the same arguments as arrowSprite, rather than from
     * arrowSprite itself.
     */
    Effect arrowDef = new Effect(new ImageRef(1185,1108,0),null);
    ImageRef arrowSprite2 =  new ImageRef(1185,1108,1);
    Effect arrowDef2 = new Effect(arrowSprite2,null);
    Effect arrowDefSpeed = EffectFactory.configure(arrowDef2,1,0);
    ProjectileTemplate arrowProjectile = new ProjectileTemplate(arrowSprite,arrowDef,arrowDefSpeed, null, 1, true,"Arrow");
    ImageRef iceSprite = new ImageRef(1139,1070, 71);
    /**
     * Frame and size arrays pair by index, so each pair must keep the same length.
     */
    int[] iceFrames = {11,12,13,14,15,16,17,18};
    int[] iceSizes = {450,560,480,400,510,540,640,640};
    ParticleEmitter iceSpec = new ParticleEmitter(1139,1070,iceFrames,iceSizes,4,7,false);
    Effect iceDef = EffectFactory.create(1139, 1070, 22,1800,-1);
    ProjectileTemplate iceBall = new ProjectileTemplate(iceSprite,iceDef,null,iceSpec, 4,false,"Ice Ball");
    ImageRef fireSprite = new ImageRef(1139,1070, 101);
    /**
     * Uses frame 0 of the sheet, not fireSprite's frame 101.
     */
    Effect fireDef = new Effect(new ImageRef(1139,1070,0),null);
    int[] fireFrames = {3,4,5,6,7,8,9,10};
    int[] fireSizes = {450,560,480,400,510,540,640,640};
    ParticleEmitter fireSpec = new ParticleEmitter(1139,1070,fireFrames,fireSizes,3,8,false);
    Effect fireDefSpeed = EffectFactory.configure(fireDef,0,0);
    ProjectileTemplate fireball = new ProjectileTemplate(fireSprite,fireDefSpeed,null,fireSpec, 0,false,"Fireball");
    /**
     * Index order is 0 arrow, 1 ice ball, 2 fireball.
     */
    ProjectileTemplate projectiles[] = {arrowProjectile,iceBall,fireball};
}
