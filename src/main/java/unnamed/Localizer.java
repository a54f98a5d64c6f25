package unnamed;

import java.util.Hashtable;

/**
 * Provides multiple language support
 */

public final class Localizer
{
	/** Table of texts, index of texts depends on current language */
	private static Hashtable texts;
	/** Fallback string if no text found */
	private final static String fallbackText = "???";
	/** Current language column, 1=Deutsch, 2=Uzbek (default), 3=Espanol, 4=Francais; 0 = nothing loaded yet */
	private static int languageIndex = 0;

	/** translation table: label followed by its text in each language */
	private static final String translationTable[][] =
	new String[][]{
		/*		LABEL			DE						UZB				ES						FR */

		/* Abort labels */
		{"Menu_Exit",			"Schließen",			"Chiqish",		"Terminar",				"Terminer"},
		{"Menu_Back",			"Zurück",				"Orqa",			"Atrás",				"Précédent"},
		{"Menu_OK",				"OK",					"OK",			"OK",					"OK"},
		{"Menu_Cancel",			"Abbruch",				"Ortga",		"Cancelar",				"Arrêtez"},
		/* Menu labels */
		{"Menu_Select",			"Auswahl",				"Kirish",		"Seleccionar",			"Sélectionnez"},
		{"Menu_Edit",			"Ändern",				"Yozish",		"Modificar",			"éditer"},
		{"Menu_Reset",			"Nullsetzen",			"Tozalash",		"Poner a cero",			"Remise à zéro"},
		{"Menu_Pie",			"Kreis",				"Doira",		"Círculo",				"Cercle"},
		{"Menu_BarChart",		"Balken",				"Qator",		"Rectángulo",			"Barres"},
		{"Menu_Upload",			"Veröffentlichen",		"publish",		"Publicar",				"Publier"},
		{"Menu_Startupload",	"Boshlash",				"Boshlash",		"Boshlash",				"Boshlash"},
		{"Menu_StartMenu",		"Start|Einstellungen|Upload|Hilfe|Info|Schließen",			"Boshlash|Sozlamalar|Yuklash|Yordam|Dastur haqida|Chiqish",
								"Iniciar|Ajuste|Subir|Ayuda|Información|Terminar",			"Commencer|Paramètres|Télécharger|Aide|Infos|Terminer"},
		{"Menu_SettingMenu",	"Beschreibung|Tasten zuweisen|Farben|Signal|Sprache|Zurück","Tasvir|Tugma labellari|Tugma ranglari|Signal|Til|Orqa",
								"Descripción|Teclas|Color|Señal|Lengua|Atrás",				"Description|Boutons|Couleurs|Signal|Langue|Précédent"},
		{"Menu_LangMenu",		"Deutsch|Uzbekcha|Espanol|Française|Zurück",				"Deutsch|Uzbekcha|Espanol|Française|Orqa",
								"Deutsch|Uzbekcha|Espanol|Française|Atrás",					"Deutsch|Uzbekcha|Espanol|Française|Précédent"},
		/* Screen titles*/
		{"Title_About",			"Produktinfo",			"Dastur haqida",	"Información",				"Infos"},
		{"Title_Help",			"Hilfe",				"Yordam",			"Ayuda",					"Aide"},
		{"Title_Filename",		"Dateiname",			"Filename",			"Nombre de fichero",		"Fichier"},
		{"Title_Counting",		"Zählen",				"Jadval",			"Contar",					"Dénombrer"},
		{"Title_Set",			"Einstellungen",		"Sozlamalar",		"Ajuste",					"Paramètres"},
		{"Title_Beta",			"Beta Version",			"Beta Version",		"Versión beta",				"Version bêta"},
		{"Title_KeyLabels",		"Tasten",				"Tugma labellari",	"Teclas etiquetado",		"Inscription boutons"},
		{"Title_AssignKey",		"Taste zuweisen",		"So'zni yozing",	"Teclas",					"Designer button"},
		{"Title_Lang",			"Sprache",				"Til",				"Lengua",					"Langue"},
		{"Title_Description",	"Beschreibung",			"Tasvir",			"Tasvir",					"Descripción"},
		{"Title_Signal",		"Signal nach ...",		"Signal ...",		"Señal tras ...",			"Signal après ..."},
		{"Title_Color",			"Farbe",				"Rang",				"Rang",						"Couleur"},
		{"Title_Reset",			"Nullsetzen",			"Tozalash",			"Poner a cero",				"Remise"},
		{"Title_Upload",		"Yuklash",				"Yuklash",			"Subir",					"Télécharger"},
		{"Title_Uploading",		"Ulanmoqda",			"Ulanmoqda",		"Subiendo",					"Télécharger"},
		{"Title_Error",			"Fehler",				"Error",			"Error",					"Erreur"},
		/* Default strings, labels and error messages */
		{"Label_Code",			"Ihr Code:",			"Sizning kod:",		"Su código:",				"Votre code:"},
		{"Label_Uploadprogress","Sende Zählung zur Webseite",	"Ulanish natijalari",		"Subiendo:",	"En train de télécharger"},
		{"Label_Uploadsuccess",	"Fertig",				"Ulanish natijalari","Listo",					"fini"},
		{"Label_Uploaderror",	"Fehler beim upload",	"Ulanishda xatolik","error",				"erreur"},
		{"Label_NoCount",		"Zähler sind noch 0",	"First start to count, then you can upload",		"Contar primero, después subir", "Il faut compter, après télécharger"},
		{"Label_Sum",			"Summe",				"Jami",				"Suma",						"Jami"},
		{"Error_Please",		"Bitte melden Sie uns diesen Fehler.","Xoto.","Xoto.",				"Xoto."},
		{"Ask_Reset",			"Zähler auf 0 setzen?",	"Rostdan ham tozalaysizmi?", "Poner a cero?","Remise à zéro?"},
		{"Default_Description",	"Studie",				"Hisob",			"censo",					"Comptage"},
		{"File_Help",			"/t/helptext-de.jtx",	"/t/helptext.jtx",	"/t/helptext.jtx",			"/t/helptext-fr.jtx"},
		{"File_Upload",			"/t/upload-de.jtx",		"/t/upload-en.jtx",	"/t/upload-es.jtx",			"/t/upload-fr.jtx"},
		/* ending */
		{"",					"",						"",					"",							"",		""}
	};

	/** Splits the string at every delimiter char
	 */
	public final static String[] split(String s, char separator)
	{
		// count number of substrings (blocks separated by separator, so 1+#separator)
		int i=0;
		// Sized from the separator count, so "a|b|c" gives 3 and a string with no separator gives
		// one element holding the whole string; an empty string gives one empty element.
		int charCount = s.length();
		int sizeArray = 1;
		for (i=0; i<charCount; i++)
			if (s.charAt(i)==separator)
				sizeArray++;

		// divide substrings into array-elements
		String sa[] = new String[sizeArray];
		// Adjacent separators yield empty strings, e.g. "a||b" gives {"a", "", "b"}.
		int startPos = 0;
		int sizeArrayIndex = 0;
		for (i=0; i<charCount; i++)
		{
			if (s.charAt(i)!=separator)
				continue;
			// The separator itself is excluded; startPos then skips past it.
			sa[sizeArrayIndex] = s.substring(startPos, i);
			sizeArrayIndex++;
			startPos = i+1;
		}
		// one more block
		sa[sizeArrayIndex] = s.substring(startPos, charCount);
		// After this sizeArrayIndex equals sizeArray, since every separator closed exactly one
		// block.
		sizeArrayIndex++;
		return sa;
	}


	/**
	 * Returns the text for that particular label in the current language
	 *
	 * @param label The name of the text part to return, e.g. "Menu_Back"
	 * @return The translation to the current language, e.g. for German "Zur&uuml;ck"
	 */
	public final static String getText(String label)
	{
		// Throws NullPointerException if neither initLanguage nor setLanguage has run yet, because
		// texts is still null.
		String s = (String)texts.get(label);
		// Unknown labels show "???" instead of failing, so a missing table row stays visible on
		// screen.
		if (s == null) return fallbackText;
		return s;
	}

	/**
	 * Loads the texts for the language given by a locale string
	 *
	 * @param locale locale starting with "de", "es" or "fr"; anything else (or null) selects Uzbek.
	 */
	public static void setLanguage(String locale)
	{
		// Column 2 is the default, so a null locale or any unmatched prefix selects Uzbek.
		int l=2;
		if (locale!=null)
		{
			// Only the prefix is checked, so "de-AT" and "de" both pick column 1.
			if (locale.startsWith("de"))
				l=1;
			else if (locale.startsWith("es"))
				l=3;
			else if (locale.startsWith("fr"))
				l=4;
			else
				l=2;
		}
		
		// This way changing language twice does not waste time
		if (languageIndex!=l)
		{
			// The whole table is rebuilt only when the column changes; with languageIndex 0 at
			// start the first call always loads.
			languageIndex = l;
			// A new table is swapped in instead of clearing the old one, so a concurrent getText
			// sees either the old or the new texts.
			texts = new Hashtable(97);
			final int len = translationTable.length;
			for (int i=0; i<len; i++)
			{
				// The closing row has key "" and so maps "" to an empty text in every language.
				texts.put(translationTable[i][0], translationTable[i][languageIndex]);
			}
		}
	}
 
	/**
	 * Loads the texts for the first time
	 */
	public static void initLanguage()
	{
		// As in setLanguage, a device without this property gets column 2.
		String locale = System.getProperty("microedition.locale");
		if (locale == null) locale = "";
		languageIndex = 2;
		if (locale.startsWith("de"))
			languageIndex=1;
		else if (locale.startsWith("es"))
			languageIndex=3;
		else if (locale.startsWith("fr"))
			languageIndex=4;
		else
			languageIndex = 2;
		// Always rebuilds, even if setLanguage already loaded the same column.
		texts = new Hashtable(97);
		final int len = translationTable.length;
		for (int i=0; i<len; i++)
		{
			texts.put(translationTable[i][0], translationTable[i][languageIndex]);
		}
	}


}
