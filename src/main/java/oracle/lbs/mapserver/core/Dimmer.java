package oracle.lbs.mapserver.core;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Finds the data source passwords (jdbc_password, jdbc_passwd) in a configuration file and
 * scrambles the clear-text ones, written as "!password", leaving the rest of the text as it is.
 */
public class Dimmer
{
	private static final Pattern PASSWD =
		Pattern.compile("(\\bjdbc_passw(?:or)?d\\s*=\\s*)(\"[^\"]*\"|'[^']*')");

	private final String fileName;
	private String text;

	public Dimmer(String fileName)
	{
		this.fileName = fileName;
	}

	/** Reads the file and returns the number of passwords in it. */
	public int startChecking() throws Exception
	{
		text = new String(Files.readAllBytes(Paths.get(fileName)), "UTF-8");
		int n = 0;
		for (Matcher m = PASSWD.matcher(text); m.find(); )
			n++;
		return n;
	}

	/**
	 * Returns the file's text with every clear-text password scrambled (by ChecksumHelper when
	 * the credential store is disabled, by CSHelper otherwise), or null when there is none.
	 */
	public String rewritePasswd(boolean disableCSF) throws Exception
	{
		Matcher m = PASSWD.matcher(text);
		StringBuffer sb = new StringBuffer();
		boolean changed = false;
		while (m.find())
		{
			String value = attributeValue(m.group(2));
			if (!value.startsWith("!"))
				continue;
			String clear = value.substring(1);
			String scrambled = disableCSF ? ChecksumHelper.encAsc(clear) : CSHelper.encrypt(clear);
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + "\"" + scrambled + "\""));
			changed = true;
		}
		if (!changed)
			return null;
		m.appendTail(sb);
		return sb.toString();
	}

	/** The value of a quoted attribute as a parser reads it (entities resolved). */
	private static String attributeValue(String quoted) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader("<a v=" + quoted + "/>")))
			.getDocumentElement().getAttribute("v");
	}
}
