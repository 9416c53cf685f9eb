package com.belsator.abertis.aae.services.GPS;

import android.location.Location;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.services.GPSTracker;
import com.belsator.abertis.aae.sqlite.models.LogAutopistas;
import com.belsator.abertis.aae.sqlite.models.PuntControlN1;
import com.belsator.abertis.aae.sqlite.models.PuntControlN2;
import com.belsator.abertis.aae.utils.HashtableUtils;
import com.belsator.abertis.aae.utils.ListUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetectarPuntsDeControl {
	
    Logger LOG = LoggerFactory.getLogger(DetectarPuntsDeControl.class);
    
	public static final int ES_VALID = 0;
	public static final int NO_ES_VALID = 5;
	
	private GPSTracker traker_;
	
	private int TIPUS_CERCA;
	
	private Location currentLocation_;
	
	private Hashtable<String, PuntControlN1> llistaPuntsControlN1Trobats_;
	
	/**
	 * Constructor
	 * @param tracker
	 */
	public DetectarPuntsDeControl(GPSTracker tracker) {
		traker_ = tracker;
		TIPUS_CERCA = 1;
	}

	/**
	 * Aquest mètode s'hauria de cridar cada vegada que es tingui una nova localitzacio
	 * @param location
	 */
	public void detectar(Location location) {
		
		currentLocation_ = location;
		
		try {
			
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			
			// The level-1 list is refreshed only when accuracy passes the level-1 tolerance;
			// level-2 points are gathered only under the level-2 tolerance.
			if (locationOK(location, GPSTracker.CERCANT_PUNTS_CONTROL_NIVELL_1)) { 
				actualitzemLlistatPuntsControlN1(longitude, latitude);
				if (HashtableUtils.isNotEmpty(llistaPuntsControlN1Trobats_)) {
					iniciDeteccioPuntsControlNivell_2();
				}
			}

			//buscar punts de control n2
			if (llistaPuntsControlN1Trobats_ != null) {
				if (locationOK(location, GPSTracker.CERCANT_PUNTS_CONTROL_NIVELL_2)) 
					posemPuntsControlN2aLlistaPuntsControlN1(location,longitude,latitude);
			}

			// TIPUS_CERCA 1 means only level-1 points are being sought; 2 means movements are
			// checked on each tracked level-1 point, falling back to 1 once none are left.
			if (TIPUS_CERCA == 2)
			{
				if (HashtableUtils.isEmpty(llistaPuntsControlN1Trobats_)) {
					iniciDeteccioPuntsControlNivell_1();	
				} else {
					// Enumerate
					Enumeration<String> en = llistaPuntsControlN1Trobats_.keys();
					while (en.hasMoreElements()) {
						String key = en.nextElement();
						// detectarMovimentES may clear a point's level-2 list but never removes
						// keys, so this enumeration stays consistent.
						detectarMovimentES(llistaPuntsControlN1Trobats_.get(key));
					}																			
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			this.registerLog("E",
					"Error al detectar" + "\n" +
					"Error: " + e.getMessage());
		}
	}

	private void posemPuntsControlN2aLlistaPuntsControlN1(Location location, double longitude, double latitude) {
	
		if (!HashtableUtils.isEmpty(llistaPuntsControlN1Trobats_) && location!=null) {

			// Ids to drop are collected in ids and removed only after the enumeration ends, so the
			// table is not changed while it is being walked.
			Enumeration<String> en = llistaPuntsControlN1Trobats_.keys();
			String id;
			List<String> ids = new LinkedList<String>();

			while (en.hasMoreElements()) {

				id = en.nextElement();

				PuntControlN1 aCerca = llistaPuntsControlN1Trobats_.get(id);
				
				if (PuntControlN1EsValid(id) && aCerca!=null) {
					
					aCerca = llistaPuntsControlN1Trobats_.get(id);
					String via = aCerca.getVia_codi();
					
					ArrayList<PuntControlN2> puntsControlPropers = 
							traker_.autopistasDB_.getPuntsControlPropers(id, via, longitude, latitude, traker_.getDistanceTolerance(GPSTracker.CERCANT_PUNTS_CONTROL_NIVELL_2, currentLocation_.getSpeed()), traker_.currentTimestamp_, aCerca.getPuntsControlN2Detectats());

					if (ListUtils.isNotEmpty(puntsControlPropers)) {
						aCerca.setValid(ES_VALID);
						this.registerLog("PCN1","trobats PCN2 del PCN1 id:" + id);

						// We have a new point, add it to the current list of 
						// nearby points. This list will build from one time
						// to other until the correct movement is determined.
						llistaPuntsControlN1Trobats_.get(id).puntsControlN2Detectats.addAll(puntsControlPropers);
					}

				} else {
					
					if (aCerca!=null){

						// Each fix that is out of range or yields no level-2 point adds one miss;
						// ES_VALID (0) is restored only when level-2 points are found, so being in
						// range alone does not reset the count.
						aCerca.setValid(aCerca.getValid()+1);
						this.registerLogTrace("PCN1","Pujem +1 de no \u00e9s valid PC1: " + id);
					
						// Removal starts once the count exceeds NO_ES_VALID: starting at 0, the
						// sixth consecutive miss gives 6 > 5.
						if (aCerca.getValid()>NO_ES_VALID) {
							this.registerLogTrace("PCN1","Triem PC1: " + id);
							ids.add(id);
						}
					}
				}
			}

			// Remove ignored points
			removePuntsControlNivell1(ids);
		}
	}

	private boolean PuntControlN1EsValid(String id){
		
		return getDistanciaPuntControl(currentLocation_, id) < traker_.getDistanceTolerance(GPSTracker.CERCANT_PUNTS_CONTROL_NIVELL_1, currentLocation_.getSpeed());
	}
	
	/**
	 * Actualitzem llistat dels PC1 proxims.
	 * @param longitude
	 * @param latitude
	 */
	private void actualitzemLlistatPuntsControlN1(double longitude, double latitude) {

		Hashtable<String, PuntControlN1> llistaPuntsControlN1Trobats = 
				traker_.autopistasDB_.getPuntsControlNivell1(longitude, latitude, traker_.getDistanceTolerance(GPSTracker.CERCANT_PUNTS_CONTROL_NIVELL_1, currentLocation_.getSpeed()), traker_.currentTimestamp_);
		if (HashtableUtils.isNotEmpty(llistaPuntsControlN1Trobats)) {
			afegimPuntsDeControlN1AlsExistens(llistaPuntsControlN1Trobats);
		}
	}
	
	/**
	 * Afegim els pc1 trobats a la llista de pc1 ja existents
	 * @param pTrobats
	 */
	private void afegimPuntsDeControlN1AlsExistens(Hashtable<String, PuntControlN1> pTrobats) {

		// The first non-empty result is adopted as the list; later results only add unseen ids, so
		// tracked points keep their level-2 points and miss counts.
		if (llistaPuntsControlN1Trobats_ == null) {
			llistaPuntsControlN1Trobats_ = pTrobats;
		} else {
			Enumeration<String> en = pTrobats.keys();
			String id;
			while (en.hasMoreElements()) {
				id = en.nextElement();
				PuntControlN1 pnt = pTrobats.get(id);
				if (!llistaPuntsControlN1Trobats_.containsKey(id)) {
					this.registerLog("PCN1","trobat PCN1 id:" + pnt.id + "(" + pnt.tipus + ")");
					llistaPuntsControlN1Trobats_.put(id, pTrobats.get(id));
				}
			}
		}
	}
	
	/**
	 * Funcio per treure de la llista els PC1 que ja no ens interessen
	 * @param uselessPCN1
	 */
	private void removePuntsControlNivell1(List<String> uselessPCN1) {
		
		// If there are uselessPC
		if (ListUtils.isNotEmpty(uselessPCN1)) {
			
			// limpiem els trobats
			for(String id : uselessPCN1) {

				// We remove each one			
				llistaPuntsControlN1Trobats_.remove(id);
			}
			
			// Finally, we clear this list as well
			uselessPCN1.clear();
		}
	}
	
	/**
	 * Funcio per treure la distancia al punt de control detectat
	 * @param location
	 * @param id
	 * @return
	 */
	private float getDistanciaPuntControl(Location location, String id) {
		
		Location loc = new Location("dummyLocation");
		// x is used as longitude and y as latitude; the result is in metres.
		loc.setLongitude(llistaPuntsControlN1Trobats_.get(id).x);
		loc.setLatitude(llistaPuntsControlN1Trobats_.get(id).y);
		return location.distanceTo(loc);
	}

	/**
	 * Funcio per saber si disposem de precisio suficient
	 * @param location
	 * @param type
	 * @return
	 */
	private boolean locationOK(Location location, int type) {
		// A fix without accuracy is always rejected, and the accuracy must be strictly below the
		// tolerance.
		return location.hasAccuracy() && (location.getAccuracy() < traker_.getAccuracyTolerance(type)) ;
	}
	
	/**
	 * Mirem si hi ha un moviment d'entrada o sortida al PC1
	 * @param puntControlnivell1
	 * @return
	 */
	private boolean detectarMovimentES(PuntControlN1 puntControlnivell1) {
		
		// If the list of detected pointN2 is less than 2, we cannot find a movement
		if (puntControlnivell1.puntsControlN2Detectats.size() < 2) return false;
		
		boolean movimentTrobat = false;

		// Any tipus other than "A" is handled as a gate.
		if (puntControlnivell1.tipus.equals("A")) { // Access
			
			movimentTrobat = busquemMovimentEnTipusAcces(puntControlnivell1);
		} else { // Gate
			
			movimentTrobat = busquemMovimentEnTipusBarrera(puntControlnivell1);
		}
		
		if (movimentTrobat) {
			traker_.actualitzemMoviment(puntControlnivell1);
			traker_.ferNotificacio(puntControlnivell1);
		}
		
		return movimentTrobat;
	}

	/**
	 * @param pCNivelL1
	 * @return
	 */
	private boolean busquemMovimentEnTipusBarrera(PuntControlN1 pCNivelL1) {
		
		if (pCNivelL1 == null) return false;
		
		PuntControlN2 pM = null;
		PuntControlN2 pL = null;
		PuntControlN2 pN = null;
		
		String aDetectar = "";
		PuntControlN2 pCNivelL2 = null;
		int n = pCNivelL1.puntsControlN2Detectats.size();
		// The first M and the first L or N in list order are kept; if L and N both appear before
		// M, L wins, since it is passed as the entry/exit point below.
		for (int i = 0; (pM == null || (pL == null && pN == null)) && i <n; i++){
			pCNivelL2 = pCNivelL1.puntsControlN2Detectats.get(i);
			if ("M".equals(pCNivelL2.tipus) && pM == null) {
				aDetectar += "(" + pCNivelL2.toString() + ")";
				pM = pCNivelL2;
			} else if ("L".equals(pCNivelL2.tipus) && pL == null) {
				aDetectar += "(" + pCNivelL2.toString() + ")";
				pL = pCNivelL2;
			} else if ("N".equals(pCNivelL2.tipus) && pN == null) {
				aDetectar += "(" + pCNivelL2.toString() + ")";
				pN = pCNivelL2;
			}
		}
			
		this.registerLogTrace("PCN2","traractant PCN2: " + aDetectar);
		if (pM != null && (pL != null || pN != null)) {

			pCNivelL1.setPuntL(pL);
			pCNivelL1.setPuntM(pM);
			pCNivelL1.setPuntN(pN);

			// Detectem els moviments
			detectemMovimentNou(pCNivelL1, pM, pL, pN);
			
			String log = "Moviment Trobat " + " PC2 (M)" + pM.getId();
			if (pL != null) {
				log += " " + " PC2 (" + pL.getTipus() + ")" + pL.getId();
			} else {
				log += " " + " PC2 (" + pN.getTipus() + ")" + pN.getId();
			}
			
			this.registerLog("PCN2",log);

			pCNivelL1.puntsControlN2Detectats.clear();
			
			return true;
		}
		return false;
	}

	/**
	 * @param pCNivelL1
	 * @return
	 */
	private boolean busquemMovimentEnTipusAcces(PuntControlN1 pCNivelL1) {

		PuntControlN2 pES = null;
		PuntControlN2 pM = null;
		
		String aDetectar = "";
		PuntControlN2 pCNivelL2 = null;
		int n = pCNivelL1.puntsControlN2Detectats.size();
		for (int i = 0; (pES == null || pM == null) && i < n; i++) {
			pCNivelL2 = pCNivelL1.puntsControlN2Detectats.get(i);
			if (pM == null && pCNivelL2.tipus.equals("M")) {
				aDetectar += "(" + pCNivelL2.toString() + ")";
				pM = pCNivelL2;
			} else if (pES == null && 
					((pCNivelL2.tipus.equals("E") && (traker_.ESTIC_ABERTIS == null || !traker_.ESTIC_ABERTIS)) ||
					(pCNivelL2.tipus.equals("S") && Boolean.TRUE.equals(traker_.ESTIC_ABERTIS)))) {
				aDetectar += "(" + pCNivelL2.toString() + ")";
				pES = pCNivelL2;
			}
		}

		this.registerLogTrace("PCN2","tractant PCN2: " + aDetectar);
		if (pES != null && pM != null) {

			pCNivelL1.setPuntES(pES);
			pCNivelL1.setPuntM(pM);
			pCNivelL1.tipus_moviment = pES.tipus;
			pCNivelL1.sentit_moviment = pES.sentit;
			pCNivelL1.puntsControlN2Detectats.clear();

			// Si estem en el cas de les excepcions llegim els valors del PC2
			// Canviem els valors de la via del PC1
			canviarCodiViaSiExcepcio(pCNivelL1);
			
			this.registerLog("PCN2","Moviment Trobat PCN2 (M)" + pM.getId() + " PC2 (" + pES.getTipus() + ")" + pES.getId());
			
			pCNivelL1.puntsControlN2Detectats.clear();
			
			return true;
		}
		return false;
	}
	
	private void canviarCodiViaSiExcepcio(PuntControlN1 pcN1){
		
		try {
			String[] excepcionsPC1 = traker_.getResources().getStringArray(R.array.excepcionsPCN1);
			
			boolean esExcepcio=false;
			
			if (excepcionsPC1!=null){
			
				for(String idPC1:excepcionsPC1)
					if (idPC1.equals(pcN1.getId()))
						esExcepcio=true;
				
				if(esExcepcio){
					
					// For ids listed in R.array.excepcionsPCN1, via, direction and pk come from
					// the E/S point, so this must run after setPuntES.
					pcN1.setVia_codi(pcN1.getPuntES().getVia_codi());
					pcN1.setSentit_moviment(pcN1.getPuntES().getSentit());
					pcN1.setPk(pcN1.getPuntES().getPk());
				}
			}
			
		} catch (Exception ex) {
			
			logError(ex);
		}
	}	

	/**
	 * Funcio principal per saber si s'ha efectuat un 
	 * moviment nou.
	 */
	private void detectemMovimentNou(PuntControlN1 pcNivell1, PuntControlN2 pM, PuntControlN2 pes, PuntControlN2 pN) {

		if (pcNivell1 == null) return;

		if (pM != null && pes != null) {
	        
	        // Equal timestamps leave tipus_moviment and sentit_moviment unchanged. Example: L at
	        // t=100 and M at t=200 gives "S", with direction taken from L towards M.
	        if (pes.timestamp < pM.timestamp ) {

	        	pcNivell1.tipus_moviment = "S";
	        	pcNivell1.sentit_moviment = this.detectarSentit(pes, pM);
	        	
	        } else if (pes.timestamp > pM.timestamp) {

	        	pcNivell1.tipus_moviment = "E";
	        	pcNivell1.sentit_moviment = this.detectarSentit(pM, pes);	        	
	        }
		} else if (pM != null && pN != null) {

        	pcNivell1.tipus_moviment = "E";
        	
        	if (pN.timestamp < pM.timestamp) {
        		
	        	pcNivell1.sentit_moviment = this.detectarSentit(pN, pM);
        		
	        } else if (pN.timestamp > pM.timestamp) {
	        	
	        	pcNivell1.sentit_moviment = this.detectarSentit(pM, pN);	        	
	        }
		}
	}
	
	private void iniciDeteccioPuntsControlNivell_2() {
		TIPUS_CERCA = 2;
	}
	
	private void iniciDeteccioPuntsControlNivell_1() {
		
		// The current pk, via and direction are cleared only when ESTIC_ABERTIS is not true.
		if (this.traker_.ESTIC_ABERTIS==null || !this.traker_.ESTIC_ABERTIS) {
			traker_.currentPK_ = null;
			traker_.currentViaId_ = null;
			traker_.currentSentit_ = null;
		}
		TIPUS_CERCA = 1;
	}

	/**
	 * Funcio per detectar el sentit de l'autopista per el qual
	 *  ha entrat o sortit el vehicle.
	 * 
	 * @return "Inc" si el pk creix, "Dec" si decreix, "" altrament
	 */
	private String detectarSentit(PuntControlN2 pA, PuntControlN2 pB) {
		
		String sentit = "";
		
		// Only the integer part of each pk is compared, so pk 12.3 then 12.8 gives "" and 12.8
		// then 13.1 gives "Inc"; pA must be strictly earlier, otherwise "".
		if (pA.timestamp < pB.timestamp) {
			//Si el timestamp del punt de control B es mes gran que l'altre vol dir que tocarem el punt B despres que el punt A
			if (pA.pk.intValue() < pB.pk.intValue()) {
				sentit = "Inc";
			} else if (pA.pk.intValue() > pB.pk.intValue()) {
				sentit = "Dec";
			}
		} 
		return sentit;
	}	
	
	private void registerLog(String tipus, String text) {
		// Logging happens only under one of the debug flags and only once a location has been set.
		if(traker_.IS_DEBUG || traker_.IS_DEVELOP || traker_.IS_ABERTIS_DEBUG){
			String lat = "";
			String lon = "";
			if (currentLocation_ != null) lat = lat + currentLocation_.getLatitude();
			if (currentLocation_ != null) lon = lon + currentLocation_.getLongitude();
			if (currentLocation_ != null) LOG.debug(LogAutopistas.format(tipus, text, currentLocation_.getAccuracy(), currentLocation_.getSpeed(), currentLocation_.getBearing(), lon, lat));
		}
	}
	
	private void registerLogTrace(String tipus, String text) {
		if(traker_.IS_DEBUG || traker_.IS_DEVELOP || traker_.IS_ABERTIS_DEBUG){
			String lat = "";
			String lon = "";
			if (currentLocation_ != null) lat = lat + currentLocation_.getLatitude();
			if (currentLocation_ != null) lon = lon + currentLocation_.getLongitude();
			if (currentLocation_ != null) LOG.trace(LogAutopistas.format(tipus, text, currentLocation_.getAccuracy(), currentLocation_.getSpeed(), currentLocation_.getBearing(), lon, lat));
		}		
	}
	
	private void logError(Exception e) {
		if(traker_.IS_DEBUG || traker_.IS_DEVELOP || traker_.IS_ABERTIS_DEBUG){
			LOG.error("canviarCodiViaSiExcepcio", e);
		}
	}
}
