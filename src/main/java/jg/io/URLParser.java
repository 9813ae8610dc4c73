/*
 * Splits a URL string into a secure flag, a subdomain, a domain and a directory path. setURL
 * stores the string and marks it unparsed, and every getter calls parseURL first, so the work runs
 * once per URL and the fields are reused until setURL is called again. A URL must be set before
 * any getter is called, because parsing reads the stored string directly.
 */
package jg.io;

import jg.util.text.StringHelper;

public class URLParser {

	private static String removePrefix(String string, String prefix) {
		return string.startsWith(prefix)
			? string.substring(prefix.length())
			: string;
	}

	
	private static String removeProtocol(String url) {
		url = removePrefix(url, "http://");
		url = removePrefix(url, "https://");
		
		return url;
	}
	
	
	private String url;

	
	private boolean parsed;

	
	private boolean secure;

	
	private String domain;

	
	private String subdomain;

	
	private String path;
	
	
	public void setURL(String url) {
		this.url = url;
		parsed = false;
	}
	
	
	private void parseURL() {
		if(!parsed) {
			String string = url;
			
			// Checked before the protocol is stripped, since only the original prefix shows
			// whether it was https.
			secure = string.startsWith("https://");

			/* Only interested in domain, subdomain and path, protocol
			   is irrelevant to this parser */
			string = removeProtocol(string);

			/* For sake of simplicity, remove 'www' preceeding any 
			   subdomain */
			string = removePrefix(string, "www");

			/* Parse subdomain */
			{
				// For "api.example.com/x/y" the dot is at index 3, so the subdomain is "api" and
				// ".example.com/x/y" remains; a leading dot (index 0, as left after "www" is
				// removed) or no dot gives a null subdomain and leaves the string unchanged.
				int subdomainEnd = string.indexOf(".");

				subdomain = subdomainEnd <= 0
					? null : string.substring(0, subdomainEnd);
				
				if(subdomainEnd > 0) {
					string = string.substring(subdomainEnd);
				}
			}
				
			/* Parse domain */
			{
				int pathStart = string.indexOf("/");

				// Continuing the example, the domain is ".example.com", keeping its leading dot,
				// and "/x/y" is left for the path; with no slash the whole remainder is the
				// domain.
				domain = pathStart == -1
					? string : string.substring(0, pathStart);

				if(pathStart > 0) {
					string = string.substring(pathStart);
				}
			}
			
			/* Parse path */
			{
				int index;

				index = string.indexOf("/");

				if(index == -1) {
					/* No path, use the root */
					path = "/";
				} else {
					/* Search backwards from end of path */
					index = StringHelper.lastIndexOf(
						string, '/', 0, string.length() - 1
					);

					// When the backward search finds a slash above index 0, the path keeps
					// everything up to and including it; otherwise it falls back to the root.
					path = index <= 0 
						? "/"
						: string.substring(0, index + 1);
				}
			}
			
			parsed = true;
		}
	}
	
	
	
	public boolean isSecure() {
		parseURL();

		return secure;
	}

	
	
	public String getDomain() {
		parseURL();

		return domain;
	}
	

	
	public String getSubdomain() {
		parseURL();

		return subdomain;
	}
	
	
	
	public String getPath() {
		parseURL();

		return path;
	}
	
	
}
