package unnamed;

public interface Levels 
{	
	static final ImageSource limbo = new ImageSource(new ImageRef(1159, 1088, 0), "Limbo");
	static final ImageSource 
		gluttony = new ImageSource(new ImageRef(1152, 1082, 0), "Gluttony"),
		firePits = new ImageSource(new ImageRef(1142, 1072, 0), "Fire Pits"),
		forest = new ImageSource(new ImageRef(1148, 1078, 0), "Forest"),
		cocytus = new ImageSource(new ImageRef(1128, 1059, 0), "Cocytus");
	/**
	 * Array order fixes each stage's index: limbo is 0 and cocytus is 4.
	 */
	static final ImageSource stages[] = {limbo, gluttony, firePits, forest, cocytus};
	/**
	 * fog is deliberately outside stages, so iterating stages never yields it.
	 */
	static final ImageSource fog = new ImageSource(new ImageRef(1145, 1075, 0), "Fog");	
}
