/*
 * Holds one satellite's readings as strings (PRN, elevation, azimuth and signal) together with its
 * navigation system and status, as read by the sky plot. The type defaults to SATSYS_NULL and the
 * status to SATSTA_VISIBLE. Equality and hashing use only the PRN.
 */
package com.evlalio.serial.satellite.data;

public class SatelliteInfo {

	private String prn;
	private String elevation;
	private String azimuth;
	private String signal;

	private SatelliteType stateType = SatelliteType.SATSYS_NULL;
	private SatelliteStatus stateStatus = SatelliteStatus.SATSTA_VISIBLE;

    public SatelliteType getStateType(){
        return stateType;
    }

    /**
     * Resolves the name through the type's companion lookup, so callers can pass a system name
     * instead of the value itself.
     */
    public void setStateType(String stateType) {
        this.stateType = SatelliteType.Companion.getStateTypesByName(stateType);
    }

    public void setStateType(SatelliteType stateType) {
        this.stateType = stateType;
    }

    public SatelliteStatus getStateStatus() {
        return stateStatus;
    }

    public void setStateStatus(SatelliteStatus stateStatus) {
        this.stateStatus = stateStatus;
    }

    public String getPrn() {
		return prn;
	}

	public void setPrn(String prn) {
		this.prn = prn;
	}

	public String getElevation() {
		return elevation;
	}

	public void setElevation(String elevation) {
		// Null or empty input is stored as "0.0", so a value set through here is never null or
		// empty. A field that is never set stays null.
		if (elevation == null || elevation.isEmpty()) {
			elevation = "0.0";
		}
		this.elevation = elevation;
	}

	public String getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(String azimuth) {
		if (azimuth == null || azimuth.isEmpty()) {
			azimuth = "0.0";
		}
		this.azimuth = azimuth;
	}

	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SatelliteInfo) {
			SatelliteInfo info = (SatelliteInfo) o;
			// Two infos are equal when this one has a non-null PRN equal to the other's. Objects
			// of other types fall back to identity.
			return prn != null && prn.equals(info.getPrn());
		}
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		// Built only from the PRN, which keeps it consistent with equals. A null PRN hashes to 0 +
		// 629 = 629.
		return typeHashCode(prn) + 17 * 37;
	}
	
	private int typeHashCode(Object obj) {
		if (obj == null) return 0;
		return obj.hashCode();
	}

	@Override
	public String toString() {
		return "SatelliteInfo{" +
				"\r\nprn=" + prn +
				"\r\nelevation=" + elevation +
				"\r\nazimuth=" + azimuth +
				"\r\nsignal=" + signal +
				"\r\nstateType=" + stateType.getTypeName() +
				"\r\nstateStatus=" + stateStatus.getLabel() +
				'}';
	}
}
