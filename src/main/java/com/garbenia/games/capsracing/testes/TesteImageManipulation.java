/*
 * Builds a texture grid in place. It reads a grid image, paints a list of tile images onto it left
 * to right and top to bottom, and writes the result back over the same file. main passes sixteen
 * tile paths, each one of two images, in the order they will be placed.
 */
package com.garbenia.games.capsracing.testes;

import com.garbenia.games.capsracing.niveis.logic.LoadLevel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class TesteImageManipulation {

	public static void main(String[] args) {

		TesteImageManipulation imgM = new TesteImageManipulation();

		List<String> textures = new ArrayList<String>();
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_1.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_2.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_2.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_2.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_2.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_1.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_1.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_1.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_1.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_2.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_2.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_2.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_2.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_1.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_1.png");
		textures.add("E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\text_1.png");
				
				

		imgM.changeGridTexture(textures,
				"E:\\projetos\\game\\android\\projeto\\caps_racing\\modelos 3D\\textura\\cap\\textura final body\\temp\\cap_body_external_grid.png");
	}

	/**
	 * Each tile is drawn at its own size. The column moves right by that tile's width and, once it
	 * reaches the grid width, wraps to zero while the row moves down by that tile's height. For
	 * example, a 1024-pixel grid with 256-pixel tiles holds four per row, so sixteen tiles fill
	 * 1024x1024.
	 */
	public void changeGridTexture(List<String> textures, String gridTexturePath) {
		try {
			File f = new File(gridTexturePath);
			BufferedImage originalImage = ImageIO.read(f);

			Graphics2D gOriginal = (Graphics2D) originalImage.getGraphics();
			
			int row = 0;
			int col = 0;
			for(String fp : textures) {
				File fAux = new File(fp);
				BufferedImage capText = ImageIO.read(fAux);
				// The observer is null because a BufferedImage is already fully loaded.
				gOriginal.drawImage(capText, col, row, capText.getWidth(),
						capText.getHeight(), null);
				col += capText.getWidth();
				if(col >= originalImage.getWidth()) {
					col = 0;
					row += capText.getHeight();
					// Stops once the next row would start below the image; any tiles left in the
					// list are not drawn.
					if(row >= originalImage.getHeight()) {
						break;
					}
				}
			}
			
			// Overwrites the source grid file; it is reached only if every read succeeded, since
			// an IOException jumps past it.
			ImageIO.write(originalImage, "png", f);
			
		} catch (IOException ex) {
			// Read or write failures are logged under LoadLevel's logger, and the method returns
			// with the file unchanged.
			Logger.getLogger(LoadLevel.class.getName()).log(Level.SEVERE, null,
					ex);
		}
	}

}
