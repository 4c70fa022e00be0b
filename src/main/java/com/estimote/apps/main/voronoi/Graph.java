/*
 * An undirected graph stored as a map from each node to an ArraySet of its neighbors. Each edge is
 * recorded on both endpoints, so both nodes must be added before they can be linked. Removing a
 * node first deletes it from each neighbor's set and then drops its own entry from the map.
 */
package com.estimote.apps.main.voronoi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Graph<N> {
	private Map<N, Set<N>> theNeighbors = new HashMap<N, Set<N>>();
	/**
	 * This is a live read-only view of the map's keys, so it reflects nodes added or removed
	 * later.
	 */
	private Set<N> theNodeSet = Collections.unmodifiableSet(theNeighbors.keySet());
  
  public void add(N node) {if (theNeighbors.containsKey(node)) return;
      theNeighbors.put(node, new ArraySet<N>());
  }

	public void add(N node1,N node2) throws NullPointerException {
		// If either node was never added, get returns null and the call throws a
		// NullPointerException.
		theNeighbors.get(node1).add(node2);
		theNeighbors.get(node2).add(node1);	
	}

  public void remove(N node) {if (!theNeighbors.containsKey(node)) return;
      for (N node2 : theNeighbors.get(node)) 
          theNeighbors.get(node2).remove(node);
      theNeighbors.get(node).clear();
      theNeighbors.remove(node);
  }

  public void remove(N node1,N node2) throws NullPointerException {
      theNeighbors.get(node1).remove(node2);
      theNeighbors.get(node2).remove(node1);
  }

	public Set<N> neighbors(N node) throws NullPointerException {
		return Collections.unmodifiableSet(theNeighbors.get(node));
	}

	public Set<N> nodeSet() {
		return theNodeSet;
	}
}
