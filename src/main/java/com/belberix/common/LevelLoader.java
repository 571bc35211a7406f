package com.belberix.common;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.belberix.common.curve.CurveParser;
import com.belberix.common.curve.PolyCubicBezier;
import com.belberix.common.entity.AnimatedEntity;
import com.belberix.common.entity.Entity;
import com.belberix.common.entity.EntityProperties;
import com.belberix.common.entity.IEntityFactory;
import com.belberix.common.entity.PathEntity;
import com.belberix.common.entity.StaticEntity;
import com.belberix.common.physics.CollisionGroup;
import com.belberix.common.physics.ConvexHull;
import com.belberix.common.physics.SegmentParticle;
import com.belberix.common.physics.Vector2;
import com.belberix.squibble.TextEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base class for loading levels from an SVG asset file
 * 
 * Groups named collision, boundary, hurty and exit are read as
 * collision geometry; every other group becomes a visual layer
 * whose child elements are turned into entities.
 */
public class LevelLoader
{
	/**
	 * Running top-left corner of a set of points. Both fields start at Float.MAX_VALUE, so the
	 * first addChild() takes its values outright; with no points they stay at MAX_VALUE.
	 */
	protected class MinBounds
	{
		public float left, top;
		
		public MinBounds()
		{
			left = Float.MAX_VALUE;
			top = Float.MAX_VALUE;
		}
		
		public void set(float minx, float miny)
		{
			left = minx;
			top = miny;
		}
		
		public void addChild(float minx, float miny)
		{
			left = Math.min(left, minx);
			top = Math.min(top, miny);
		}
	}
	
	
	public final static String TAG = "LevelLoader";

	// --- members ---
	protected Level mLevel;
	protected IEntityFactory mFactory;
	
	// --- constants ---
	public final static Pattern MATRIX_DEFINITION = Pattern.compile("matrix\\((.*)\\)", 
																	Pattern.CASE_INSENSITIVE);
	
	
	public LevelLoader(Level level, IEntityFactory factory)
	{
		mLevel = level;
		mFactory = factory;
	}
	
	
	/**
	 * On an open or parse failure this logs and returns with mLevel.mLoaded still false.
	 */
	public void load(String filename)
	{
		Environment env = Environment.sInstance;
		
		// Open the file
		InputStream file = null;
		AssetManager am = env.mRes.getAssets();
		try {
			file = am.open(filename);
		}
		catch (IOException e) {
			Log.e(TAG, "failed to open level file");
			e.printStackTrace();
			return;
		}

		// Create a document builder to handle the parsing
		DocumentBuilder builder;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException ex) {
			Log.e(TAG, "failed to build create document builder");
			ex.printStackTrace();
			return;
		}

		// Parse the document
		Document doc;
		try {
			doc = builder.parse(file);
		}
		catch (SAXException e) {
			Log.e(TAG, "Sax error, failed to create document from level file");
			e.printStackTrace();
			return;
		}
		catch (IOException e) {
			Log.e(TAG, "IO error, failed to create document from level file");
			e.printStackTrace();
			return;
		}
		// The document holds the whole file, so the stream is closed here on every path.
		finally {
			try {
				file.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Parse the root svg element
		Element svg = doc.getDocumentElement();
		Assert.assertTrue("Root element must be an svg element", svg.getNodeName().equalsIgnoreCase("svg"));
		
		// viewBox is "minX minY width height" split on single spaces. Only width and height are
		// used, and commas or doubled spaces shift the indices.
		String viewbox[] = svg.getAttribute("viewBox").split(" ");
		mLevel.mWidth = Float.parseFloat(viewbox[2]);
		mLevel.mHeight = Float.parseFloat(viewbox[3]);
		
		// Read in the list of layers
		NodeList children = svg.getChildNodes();
		ArrayList<Layer> tempLayerList = new ArrayList<Layer>(children.getLength());
		
		// Only direct children of the root are layers. The four reserved ids fill collision groups
		// and may each appear once; any other group becomes a visual layer, in document order.
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeName().equalsIgnoreCase("g")) {
				// This is a child layer, either visual or geometric
				Element elem = (Element)node;
				if (elem.getAttribute("id").equals("collision")) {
					// special case, read geometric data for collisions
					readCollisionLayer(elem, mLevel.mCollisionGeom);
				}
				else if (elem.getAttribute("id").equals("boundary")) {
					// boundary walls
					readCollisionLayer(elem, mLevel.mBoundaryGeom);
				}
				else if (elem.getAttribute("id").equals("hurty")) {
					// damaging geometry
					readCollisionLayer(elem, mLevel.mHurtyGeom);
				}
				else if (elem.getAttribute("id").equals("exit")) {
					// exit trigger region
					readCollisionLayer(elem, mLevel.mExitGeom);
				}
				else {
					// anything else is a visual layer
					Layer layer = createVisualLayer(elem);
					// A failed layer ends the load at once. mLoaded stays false, mLayers keeps its
					// previous value, and entities already built stay in mEntities.
					if (layer == null)
						return; // error condition, level stays unloaded
					
					mLevel.mEntityIds.put(layer.mName, layer);
					tempLayerList.add(layer);
					relativize(layer);
				}
					
			}
			else if (!node.getNodeName().equalsIgnoreCase("#text")){
				Log.e(TAG, "Skipping irrelevant node: " + node.getNodeName());
			}
		}
		
		// Finally, make a real array and save that
		mLevel.mLayers = new Layer[tempLayerList.size()];
		mLevel.mLayers = tempLayerList.toArray(mLevel.mLayers);
		
		// Signal that we've loaded
		mLevel.mLoaded = true;
	}
	
	
	/**
	 * Called once per visual layer after it is built and registered; does nothing here.
	 */
	protected void relativize(Entity entity)
	{
	}
	
	
	/**
	 * Parses "matrix(a b c d e f)" into Android's row-major [a c e; b d f; 0 0 1], with
	 * single-space separators. The translation is rounded: "matrix(1 0 0 1 10.6 -3.2)" translates
	 * by (11, -3). Other forms, and an empty string, return false and leave the matrix untouched.
	 */
	protected boolean readMatrix(String str, Matrix matrix)
	{
		Matcher m = MATRIX_DEFINITION.matcher(str);
		if (m.matches()) {
			// This is a transformation
			final String[] matrix_el = m.group(1).split(" ");
			matrix.setValues(new float[]{
					Float.parseFloat(matrix_el[0]), Float.parseFloat(matrix_el[2]), Math.round(Float.parseFloat(matrix_el[4])),
					Float.parseFloat(matrix_el[1]), Float.parseFloat(matrix_el[3]), Math.round(Float.parseFloat(matrix_el[5])),
					0, 0, 1
					});
			return true;
		}
		return false;
	}
	
	
	/**
	 * Accepts line, rect and polygon children and logs anything else. The group must start empty,
	 * so each reserved id may occur only once.
	 */
	protected void readCollisionLayer(Element elem, CollisionGroup group)
	{
		// Assert group is still empty
		Assert.assertTrue("More than one collision layer detected!   id=" + elem.getNodeName(), group.size() == 0);
		
		// Iterate child nodes
		NodeList children = elem.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeName().equalsIgnoreCase("line")) {
				// This is a line segment
				Element line = (Element)node;
				float x1 = Float.parseFloat(line.getAttribute("x1"));
				float y1 = Float.parseFloat(line.getAttribute("y1"));
				float x2 = Float.parseFloat(line.getAttribute("x2"));
				float y2 = Float.parseFloat(line.getAttribute("y2"));
				group.add(new SegmentParticle(Environment.sInstance.mPhysics, x1, y1, x2, y2, true));
			}
			else if (node.getNodeName().equalsIgnoreCase("rect")) {
				// This is a possibly transformed rectangle
				Element rect = (Element)node;
				
				/* The given x, y, width, and height describe an untransformed
				 * bounding box only; the optional transform matrix maps its
				 * corners into world space.
				 */
				
				float l = 0, t = 0, r, b;
				
				// A missing attribute reads as "", which parseFloat rejects, so x falls back to 0;
				// y below works the same way.
				try {
					// x may be missing, default to 0
					l =  Float.parseFloat(rect.getAttribute("x"));
				}
				catch (NumberFormatException ex) {}
				
				try {
					// y may be missing, default to 0
					t = Float.parseFloat(rect.getAttribute("y"));
				}
				catch (NumberFormatException ex) {}
				
				// width and height have no default, so a missing one throws NumberFormatException.
				r = l + Float.parseFloat(rect.getAttribute("width"));
				b = t + Float.parseFloat(rect.getAttribute("height"));
				
				// Corners run top-left, bottom-left, bottom-right, top-right in y-down space. For
				// example, x=10, y=20, width=30, height=5 gives (10,20) (10,25) (40,25) (40,20).
				float corners[] = new float[]{l,t, l,b, r,b, r,t};
				
				// Capture translation
				Matrix m = new Matrix();
				String str = rect.getAttribute("transform");
				// An absent transform reads as "", which readMatrix rejects, so the corners stay
				// untransformed.
				if (str != null && readMatrix(str,m)) {
					m.mapPoints(corners);
				}
				
				// Use the transformed coords to build a convex hull
				Vector2[] vertices = new Vector2[]{new Vector2(corners[0],corners[1]), new Vector2(corners[2],corners[3]), new Vector2(corners[4],corners[5]), new Vector2(corners[6],corners[7])};
				ConvexHull hull = new ConvexHull(Environment.sInstance.mPhysics, true, vertices);
				group.add(hull);
			}
			else if (node.getNodeName().equalsIgnoreCase("polygon")) {
				// This is an arbitrary shaped polygon
				Element polygon = (Element)node;
				
				// Iterate over vertices and build polygon
				String str = polygon.getAttribute("points");
				// points must be whitespace-separated "x,y" pairs. Leading whitespace yields an
				// empty first token, which fails to parse.
				String[] points = str.split("\\s+");
				Vector2[] vertices = new Vector2[points.length];
				for (int j = 0; j < points.length; j++) {
					String[] coordinates = points[j].split(",");
					float x = Float.parseFloat(coordinates[0]);
					float y = Float.parseFloat(coordinates[1]);
					vertices[j] = new Vector2(x,y);
				}
				
				// Assert array got filled
				Assert.assertTrue("polygon must contain more than two points", vertices.length > 2);
				
				// Build a convex hull for the set of vertices
				ConvexHull hull = new ConvexHull(Environment.sInstance.mPhysics, true, vertices);
				group.add(hull);
			}
			else if (!node.getNodeName().equalsIgnoreCase("#text")) {
				Log.e(TAG, "Skipping irrelevant collision node: " + node.getNodeName());
			}
		}
	}
	
	
	/**
	 * Returns null if any child fails, which aborts the load. The layer sits at the top-left of
	 * its children's bounds, which stays at Float.MAX_VALUE when there are no children.
	 */
	protected Layer createVisualLayer(Element elem)
	{
		Layer layer = new Layer();
		layer.mName = elem.getAttribute("id");
		layer.mProps = EntityProperties.parse(layer.mName, null, elem.getAttribute("onclick"));
		
		NodeList children = elem.getChildNodes();
		ArrayList<Entity> tempEntityList = new ArrayList<Entity>(children.getLength());
		
		MinBounds minBounds = new MinBounds();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Entity entity = createEntity((Element)node, minBounds);
				if (entity == null)
					return null;
				
				// A repeated id, including several missing ones, replaces the earlier map entry.
				mLevel.mEntityIds.put(((Element)node).getAttribute("id"), entity);
				tempEntityList.add(entity);
			}
		}
		
		layer.mChildren = new Entity[tempEntityList.size()];
		layer.mChildren = tempEntityList.toArray(layer.mChildren);
		
		layer.mPos.set(minBounds.left, minBounds.top);
		layer.mMatrix.setTranslate(minBounds.left, minBounds.top);
		
		return layer;
	}
	
	
	/**
	 * Element kinds are tried in order: text, factory type, animation file, group, path, then
	 * static. The entity's points are folded into parentBounds, and a null from a failed child
	 * propagates up.
	 */
	protected Entity createEntity(Element elem, MinBounds parentBounds)
	{
		EntityProperties props = EntityProperties.parse(elem.getAttribute("id"), elem.getAttribute("xlink:href"), elem.getAttribute("onclick"));
		
		Entity entity = null;
		
		// Is this a text override?
		if (elem.getNodeName().equalsIgnoreCase("text")) {
			
			// Get font size and color
			int color = Color.BLACK;	// Default to black, if we can't read something better
			if (elem.hasAttribute("fill"))
				color = Color.parseColor(elem.getAttribute("fill"));
			
			float textSize = 12f;
			if (elem.hasAttribute("font-size"))
				textSize = Float.parseFloat(elem.getAttribute("font-size"));
			
			entity = new TextEntity(elem.getFirstChild().getNodeValue(), color, textSize);
		}
		// Is this a type that needs to be deferred to the game side?
		else if (props.type != null) {
			if (mFactory == null) {
				Log.e(TAG, "Custom entity creation failed, no factory provided.  Entity type: " + props.type);
				return null;
			}
			entity = mFactory.create(props.type, elem);
			if (entity == null) {
				Log.e(TAG, "Caller-provided factory failed to instantiate: " + props.type);
				return null;
			}
		}
		// Is this an animation file?
		else if (props.animationFile != null) {
			entity = new AnimatedEntity();
		}
		// Is this a group of auxiliary entities, in which case this entity needs no rendering data
		else if (elem.getNodeName().equalsIgnoreCase("g"))
			entity = new Entity();
		// Is this a path/curve?
		else if (elem.getNodeName().equalsIgnoreCase("path")) {
			PolyCubicBezier curve = CurveParser.parse(elem.getAttribute("d"));
			entity = new PathEntity(curve);
		}
		// Is this something that is static
		else
			entity = new StaticEntity();

		entity.mProps = props;
		
		// A missing width or height becomes 0, so the mapped box below shrinks toward the
		// position.
		entity.mWidth = elem.hasAttribute("width") ? Float.parseFloat(elem.getAttribute("width")) : 0f;
		entity.mHeight = elem.hasAttribute("height") ? Float.parseFloat(elem.getAttribute("height")) : 0f;
		
		entity.mScaleX = 1f;
		entity.mScaleY = 1f;
		entity.mRadians = 0f;
		
		boolean untransformed = false;
		final String matstr = elem.getAttribute("transform");
		if (readMatrix(matstr,entity.mMatrix)) {
			// This is a transformation
			float[] m = new float[9];
			entity.mMatrix.getValues(m);
			entity.mPos.set(m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]);
			
			// Derive scale from the basis vectors, sign of x scale from their cross product
			Vector2 xAxis = new Vector2(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]);
			// This is the second column (c, d), the image of the y axis. For example, matrix(1 0 0
			// 2 0 0) gives mScaleY 2.
			Vector2 yAxis = new Vector2(m[Matrix.MSKEW_X], m[Matrix.MSCALE_Y]);
			entity.mScaleX = xAxis.length() * Math.signum(xAxis.cross(yAxis));
			entity.mScaleY = yAxis.length();
			
			// Renormalize the matrix
			xAxis.divide(entity.mScaleX);
			yAxis.divide(entity.mScaleY);
			entity.mRadians = xAxis.angle();
			
			// Determine world space bounds of this object
			float[] dimensions = new float[] {
					0,0,
					entity.mWidth, 0,
					entity.mWidth, entity.mHeight,
					0, entity.mHeight };
			// All four mapped corners feed the parent's bounds, so rotation can pull its minimum
			// left or up. For example, a 10x4 box under a pure translate (5,7) contributes (5,7)
			// as its minimum.
			entity.mMatrix.mapPoints(dimensions);
			for (int i = 0; i < 4; i++) {
				final float x = dimensions[i*2];
				final float y = dimensions[(i*2)+1];
				parentBounds.addChild(x, y);
			}
		}
		// It may just be an arbitrary cx / cy pair
		else if (elem.hasAttribute("cx")) {
			// Once cx is present, cy is required; a missing cy throws NumberFormatException.
			final float x = Float.parseFloat(elem.getAttribute("cx"));
			final float y = Float.parseFloat(elem.getAttribute("cy"));
			entity.mPos.set(x, y);
			entity.mMatrix.setTranslate(x, y);
			parentBounds.addChild(x, y);
		}
		// No transform at all, place at the origin
		else {
			// This contributes (0,0), so the parent's left and top end at or below 0.
			entity.mMatrix.reset();
			entity.mPos.set(0, 0);
			parentBounds.addChild(0, 0);
			untransformed = true;
		}
		
		// Map this entity into the global list
		entity.mUid = mLevel.mEntities.size();
		mLevel.mEntities.add(entity);
		
		// Create the children, collecting their MinBounds
		NodeList children = elem.getChildNodes();
		ArrayList<Entity> tempEntityList = new ArrayList<Entity>(children.getLength());
				
		MinBounds minBounds = new MinBounds();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Entity child = createEntity((Element)node, minBounds);
				if (child == null)
					return null;
				
				mLevel.mEntityIds.put(((Element)node).getAttribute("id"), child);
				tempEntityList.add(child);
			}
		}
		
		// Without children this adds MAX_VALUE, which leaves the parent's bounds unchanged.
		parentBounds.addChild(minBounds.left, minBounds.top);
		
		// Capture temp array
		entity.mChildren = new Entity[tempEntityList.size()];
		entity.mChildren = tempEntityList.toArray(entity.mChildren);

		// If untransformed and we had children, base position off the children's bounds
		if (untransformed && entity.mChildren.length > 0) {
			entity.mPos.set(minBounds.left, minBounds.top);
			entity.mMatrix.setTranslate(minBounds.left, minBounds.top);
		}
		return entity;
	}
	
}
