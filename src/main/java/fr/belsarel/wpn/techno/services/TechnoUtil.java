/*
 * Builds, for one technology, the list of palette element descriptors that its plugin bundle
 * supplies. getTechnoElements gets the bundle from the WPNTechnoRequestFactory singleton and scans
 * every class file in it. Each class whose grandparent's simple name is NetworkElement is
 * instantiated with its public no-argument constructor, and its type, images, tooltip, help and
 * widget parameters are read by reflection through callMethods. The descriptors are then sorted by
 * element type and numbered from 1 within each type.
 */
package fr.belsarel.wpn.techno.services;

import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.WidgetParameters;
import fr.belsarel.wpnrcp.model.TechnoElementGui;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

public class TechnoUtil {
	private String technology;

	TechnoUtil(String technology) {
		this.technology = technology;
	}
	
	List<TechnoElementGui> getTechnoElements() {
		ArrayList<TechnoElementGui> res = new ArrayList<TechnoElementGui>();
		// At startup this runs from inside the factory's initTechnoPlugins, where INSTANCE is
		// already set and the bundle has just been stored, so the lookup returns that same factory
		// and bundle.
		Bundle bundle = WPNTechnoRequestFactory.getInstance().getBundle(technology);
		if (bundle != null) {
			BundleWiring bundleWiring = bundle.adapt(BundleWiring.class);
			Collection<String> resources = bundleWiring.listResources("/", "*.class", BundleWiring.LISTRESOURCES_RECURSE);
			for (String resource:resources){
				URL localResource = bundle.getEntry(resource);
				if (localResource != null){
					// Turns a resource path into a binary class name, e.g. "bin/fr/x/Switch.class"
					// becomes "fr.x.Switch" once the "bin." prefix and ".class" suffix are
					// removed.
					String className = resource.replaceAll("/", ".");
					if (className.startsWith("bin.")){
						className = className.substring(4);
					}
					if (className.endsWith(".class")){
						className = className.substring(0, className.length()-6);
					}
					try {
						Class<?> elementClass = bundle.loadClass(className);
						Class<?> parentClass = elementClass.getSuperclass();
						Class<?> grandParentClass = parentClass == null ? null : parentClass.getSuperclass();
						// Only the grandparent is checked, so a class that extends NetworkElement
						// directly, or sits deeper below it, is skipped.
						if ((grandParentClass != null) && grandParentClass.getSimpleName().equals("NetworkElement")){
							try {
								Constructor<?> constructor = elementClass.getConstructor();
								Method[] methods = elementClass.getDeclaredMethods();
								Object object = constructor.newInstance();
								
								// callMethods only sees methods declared on this class itself, so
								// any getter that is only inherited yields null here.
								ElementType type = (ElementType) callMethods(methods,object,"getType");
								String [] images = (String []) callMethods(methods,object,"getImages");
								String tip = (String) callMethods(methods,object,"getToolTip");
								String help = (String) callMethods(methods,object,"getHelpString");
								WidgetParameters params = (WidgetParameters)callMethods(methods,object,"getWidgetParameters");
								
								if (images == null){
									continue; // elements without images are not shown
								}
								TechnoElementGui te = new TechnoElementGui(elementClass.getSimpleName(), bundle.getSymbolicName(), type, images, tip, params, help);
								te.loadImages(bundle);
								res.add(te);
							} catch (NoSuchMethodException | SecurityException | InstantiationException
									| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// List.sort is stable, so elements of the same type keep their discovery order.
		res.sort(new Comparator<TechnoElementGui>() {

			@Override
			public int compare(TechnoElementGui o1, TechnoElementGui o2) {
				return o1.getType().ordinal()-o2.getType().ordinal();
			}
		});
		// Numbers elements within each type run, e.g. types STATION, STATION, SWITCH get indices
		// 1, 2, 1.
		ElementType current = null;
		int index = 1;
		for (TechnoElementGui te:res){
			if (te.getType().equals(current)){
				index++;
			}else {
				index = 1;
				current = te.getType();
			}
			te.setIndex(index);
		}
		
		return res;
	}


	/**
	 * Invokes, with no arguments, the first declared method with the given name that succeeds; a
	 * failed invoke is printed and the search goes on; null if none is found or all fail.
	 */
	private Object callMethods(Method[] methods, Object object, String methodName) {
		for (Method method:methods){
			if (method.getName().equals(methodName)){
					try {
						return method.invoke(object);
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						e.printStackTrace();
					}
			}
		}
		return null;
	}


}
