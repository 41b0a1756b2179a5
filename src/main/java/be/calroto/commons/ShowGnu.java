package be.calroto.commons;

/**
 * Prints the GNU GPL notice of the program on the console.
 */
public class ShowGnu {

	/**
	 * @param name the program's name and version
	 * @param date the year of the copyright
	 * @param author the author
	 */
	public ShowGnu(String name, String date, String author) {
		System.out.println(name + "  Copyright (C) " + date + "  " + author);
		System.out.println("This program comes with ABSOLUTELY NO WARRANTY.");
		System.out.println("This is free software, and you are welcome to redistribute it");
		System.out.println("under the terms of the GNU General Public License as published by");
		System.out.println("the Free Software Foundation; either version 2 of the License, or");
		System.out.println("(at your option) any later version. See <http://www.gnu.org/licenses/>.");
	}
}
