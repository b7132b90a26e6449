package com.calbeto.pdk.release.impl.shared;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a new URL from a base URL, replacing or appending named query parameters; the base URL
 * itself is never changed.
 */
public class ApplyQueryParamsToURI {

	private final Context context;

	static private class Context {
		static private class NVPair {
			private final String name;
			private final String value;

			public NVPair(String name, String value) {
				this.name = name;
				this.value = value;
			}

			@Override
			public String toString() {
				return name+"="+value;
			}
		}

		/** contains NV pairs to be applied to the URI. Names and values are used as given, without encoding. */
		private final List<NVPair> parameters = new ArrayList<NVPair>();
		private final URL baseURI;

		private Context(URL baseURI) {
			this.baseURI = baseURI;
		}

		private Context (URL baseURI, Context src) {
			this.baseURI = baseURI;
			// Copies the pair list, so later apply calls on either instance do not reach the
			// other.
			parameters.addAll(src.parameters);
		}
	}

	/**
	 * constructor -- create a query param change request on a placeholder base URL.
	 */
	public ApplyQueryParamsToURI() {
		// The placeholder base still yields a real URL from asURI.
		this(new Context(createEmptyURL()));
	}

	private static URL createEmptyURL() {
		URL empty = null;
		try {
			empty = new URL("http://theplatform");
		} catch (MalformedURLException e) {
			empty = null; // this will never happen because this is a const.
		}
		return empty;
	}

	/**
	 * @param uri the url to change. asURI() builds a new URL from it, keeping the query params
	 *  whose names are not passed to apply().
	 *
	 *  The passed in URL is NOT changed.
	 */
	public ApplyQueryParamsToURI (URL uri) {
		this(new Context(uri));

	}
	private ApplyQueryParamsToURI(Context context) {
		this.context = context;
	}

	public ApplyQueryParamsToURI(URL baseURI, ApplyQueryParamsToURI src) {
		this(new Context(baseURI, src.context));
	}

	/**
	 * appends the query parameter to the url.
	 * @param name - used as given, not URL encoded.
	 * @param value - used as given, not URL encoded.
	 * @return an instance sharing the same parameters
	 */
	public ApplyQueryParamsToURI apply (String name, String value) {
		// The pair is added to the shared context, so every instance built on it sees it. Applying
		// one name twice appends both pairs.
		context.parameters.add(new Context.NVPair(name, value));
		return new ApplyQueryParamsToURI(context);
	}


	/**
	 * get the URI object.
	 * @return the base URI with the applied query parameters
	 * @throws MalformedURLException if the base URI is null or the result is not a valid URL
	 */
	public URL asURI() throws MalformedURLException {
		if (context.baseURI == null) {
			// A null URL given to a constructor only fails here, as a MalformedURLException.
			throw new MalformedURLException("BaseURI was null");
		}

		// Existing pairs are split on '&' and kept as written, with no decoding.
		String[] srcQueryNVPairs = ((context.baseURI.getQuery() == null)? (new String[0]) : (context.baseURI.getQuery().split("&")));

		// filter out all the params in the base URI that match names found in context objects
		List<String> destQueryNVPairs = new ArrayList<String>();
		for (String queryPair : srcQueryNVPairs) {
			boolean match = false;
			for (Context.NVPair nvPair : context.parameters) {
				// Case-insensitive match on "name=": applying "formats" drops "Formats=x", but a
				// bare "formats" with no '=' is kept.
				if (queryPair.toLowerCase().startsWith(nvPair.name.toLowerCase() + "=")) {
					match = true;
					break;
				}
			}
			if (!match) {
				destQueryNVPairs.add(queryPair);
			}
		}

		// now we just append the applied query pairs.
		for (Context.NVPair nvPair : context.parameters) {
			// Applied pairs follow the kept pairs, in apply order. For example, "?a=1&formats=x"
			// with formats=m3u gives "?a=1&formats=m3u".
			destQueryNVPairs.add(nvPair.toString());
		}

		// now construct the new query from scratch

		StringBuilder convertedQuery = new StringBuilder();

		{
			Iterator<String> itr = destQueryNVPairs.iterator();
			while (itr.hasNext()) {
				convertedQuery.append(itr.next());
				if (itr.hasNext()) {
					convertedQuery.append("&");
				}
			}
		}

		// remove old queries and put in converted queries in
		// here we know we have a query string like a=b&c=d#fragment and we want to end up with
		// a=b&e=f#fragment...

		String fragment ="";
		String baseNoFragmentNoQuery =context.baseURI.toString();
		String query = "";
		String buffer[];

		// first of all, extract the fragment, its easy...
		buffer = baseNoFragmentNoQuery.split("#");
		if (buffer.length==2) {
			baseNoFragmentNoQuery = buffer[0];
			fragment = "#" + buffer[1];
		}
		buffer = baseNoFragmentNoQuery.split("\\?", 2);
		if (buffer.length == 2) {
			baseNoFragmentNoQuery = buffer[0];
		}

		// With no pairs left, no '?' is added and the bare base is used.
		if (convertedQuery.length() > 0) {
			query = "?" + convertedQuery.toString();
		}
		return new URL (baseNoFragmentNoQuery + query + fragment);
	}
}
