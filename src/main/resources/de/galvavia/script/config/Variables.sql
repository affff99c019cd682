# Statements of VariableDB, one a line: type;method;nr;sql (no ';' inside the sql).
# type: 0=O 1=MR 2=AO 3=AMR 4=S 5=I 6=F, method: 0=LOAD 1=STORE 2=DELETE 3=CLEAR 4=NAMES, nr: 0..4.
# Tables: "variable tables" section of /de/galvavia/mapping/config/cachedb.sql.
# emptyVariables runs all five CLEAR statements of every type: unused ones are "do 0".
#
# O: LOAD (name) -> id, lds | (id) -> object ids, STORE select id | insert | relink | delete members | add member
0;0;0;select vo_id, vo_ldsid_fk from var_o where vo_name = ?
0;0;1;select voo_objectid_fk from var_o_object where voo_varid_fk = ? order by voo_pos
0;1;0;select vo_id from var_o where vo_name = ?
0;1;1;insert into var_o (vo_ldsid_fk, vo_name) values (?, ?)
0;1;2;update var_o set vo_ldsid_fk = ? where vo_id = ?
0;1;3;delete from var_o_object where voo_varid_fk = ?
0;1;4;insert into var_o_object (voo_varid_fk, voo_objectid_fk, voo_pos) values (?, ?, ?)
0;2;0;delete from var_o_object where voo_varid_fk in (select vo_id from var_o where vo_name = ?)
0;2;1;delete from var_o where vo_name = ?
0;3;0;truncate table var_o_object
0;3;1;truncate table var_o
0;3;2;do 0
0;3;3;do 0
0;3;4;do 0
0;4;0;select v.vo_name, count(m.voo_objectid_fk) from var_o v left join var_o_object m on m.voo_varid_fk = v.vo_id group by v.vo_id, v.vo_name
#
# MR: LOAD (name) -> id, input lds, output lds | (id) -> domain, range, confidence, occurence, mapresult id (not kept: -1)
1;0;0;select vmr_id, vmr_inputldsid_fk, vmr_outputldsid_fk from var_mr where vmr_name = ?
1;0;1;select vmrc_domainobjectid_fk, vmrc_rangeobjectid_fk, vmrc_confidence, vmrc_occurence, -1 from var_mr_corr where vmrc_varid_fk = ?
1;1;0;select vmr_id from var_mr where vmr_name = ?
1;1;1;insert into var_mr (vmr_inputldsid_fk, vmr_outputldsid_fk, vmr_name) values (?, ?, ?)
1;1;2;update var_mr set vmr_inputldsid_fk = ?, vmr_outputldsid_fk = ? where vmr_id = ?
1;1;3;delete from var_mr_corr where vmrc_varid_fk = ?
1;1;4;insert into var_mr_corr (vmrc_varid_fk, vmrc_domainobjectid_fk, vmrc_rangeobjectid_fk, vmrc_confidence, vmrc_occurence) values (?, ?, ?, ?, ?)
1;2;0;delete from var_mr_corr where vmrc_varid_fk in (select vmr_id from var_mr where vmr_name = ?)
1;2;1;delete from var_mr where vmr_name = ?
1;3;0;truncate table var_mr_corr
1;3;1;truncate table var_mr
1;3;2;do 0
1;3;3;do 0
1;3;4;do 0
1;4;0;select v.vmr_name, count(c.vmrc_varid_fk) from var_mr v left join var_mr_corr c on c.vmrc_varid_fk = v.vmr_id group by v.vmr_id, v.vmr_name
#
# AO: LOAD (name) -> id, object type | (id) -> object, same id, lds; the AO halves <name>#1, <name>#2 of an AMR are not listed
2;0;0;select vao_id, vao_objecttypeid_fk from var_ao where vao_name = ?
2;0;1;select vaoo_objectid_fk, vaoo_sameid, vaoo_ldsid_fk from var_ao_object where vaoo_varid_fk = ?
2;1;0;select vao_id from var_ao where vao_name = ?
2;1;1;insert into var_ao (vao_objecttypeid_fk, vao_name) values (?, ?)
2;1;2;update var_ao set vao_objecttypeid_fk = ? where vao_id = ?
2;1;3;delete from var_ao_object where vaoo_varid_fk = ?
2;1;4;insert into var_ao_object (vaoo_varid_fk, vaoo_objectid_fk, vaoo_sameid, vaoo_ldsid_fk, vaoo_flag) values (?, ?, ?, ?, ?)
2;2;0;delete from var_ao_object where vaoo_varid_fk in (select vao_id from var_ao where vao_name = ?)
2;2;1;delete from var_ao where vao_name = ?
2;3;0;truncate table var_ao_object
2;3;1;truncate table var_ao
2;3;2;truncate table attribute_fused
2;3;3;do 0
2;3;4;do 0
2;4;0;select v.vao_name, count(distinct m.vaoo_sameid) from var_ao v left join var_ao_object m on m.vaoo_varid_fk = v.vao_id where v.vao_name not like '%#%' group by v.vao_id, v.vao_name
#
# AMR: LOAD (name) -> id, names of the domain and range AO variables | (id) -> domain same id, range same id, confidence, occurence
3;0;0;select a.vamr_id, d.vao_name, r.vao_name from var_amr a join var_ao d on d.vao_id = a.vamr_domainvarid_fk join var_ao r on r.vao_id = a.vamr_rangevarid_fk where a.vamr_name = ?
3;0;1;select vamrc_domainsameid, vamrc_rangesameid, vamrc_confidence, vamrc_occurence from var_amr_corr where vamrc_varid_fk = ?
3;1;0;select vamr_id from var_amr where vamr_name = ?
3;1;1;insert into var_amr (vamr_domainvarid_fk, vamr_rangevarid_fk, vamr_name) values (?, ?, ?)
3;1;2;update var_amr set vamr_domainvarid_fk = ?, vamr_rangevarid_fk = ? where vamr_id = ?
3;1;3;delete from var_amr_corr where vamrc_varid_fk = ?
3;1;4;insert into var_amr_corr (vamrc_varid_fk, vamrc_domainsameid, vamrc_rangesameid, vamrc_confidence, vamrc_occurence) values (?, ?, ?, ?, ?)
3;2;0;delete from var_amr_corr where vamrc_varid_fk in (select vamr_id from var_amr where vamr_name = ?)
3;2;1;delete from var_amr where vamr_name = ?
3;3;0;truncate table var_amr_corr
3;3;1;truncate table var_amr
3;3;2;do 0
3;3;3;do 0
3;3;4;do 0
3;4;0;select v.vamr_name, count(c.vamrc_varid_fk) from var_amr v left join var_amr_corr c on c.vamrc_varid_fk = v.vamr_id group by v.vamr_id, v.vamr_name
#
# S, I, F: LOAD (name) -> value, STORE (name) removes the old value | (name, value) inserts
4;0;0;select vs_value from var_s where vs_name = ?
4;1;0;delete from var_s where vs_name = ?
4;1;1;insert into var_s (vs_name, vs_value) values (?, ?)
4;2;0;delete from var_s where vs_name = ?
4;3;0;truncate table var_s
4;3;1;do 0
4;3;2;do 0
4;3;3;do 0
4;3;4;do 0
4;4;0;select vs_name, 1 from var_s
5;0;0;select vi_value from var_i where vi_name = ?
5;1;0;delete from var_i where vi_name = ?
5;1;1;insert into var_i (vi_name, vi_value) values (?, ?)
5;2;0;delete from var_i where vi_name = ?
5;3;0;truncate table var_i
5;3;1;do 0
5;3;2;do 0
5;3;3;do 0
5;3;4;do 0
5;4;0;select vi_name, 1 from var_i
6;0;0;select vf_value from var_f where vf_name = ?
6;1;0;delete from var_f where vf_name = ?
6;1;1;insert into var_f (vf_name, vf_value) values (?, ?)
6;2;0;delete from var_f where vf_name = ?
6;3;0;truncate table var_f
6;3;1;do 0
6;3;2;do 0
6;3;3;do 0
6;3;4;do 0
6;4;0;select vf_name, 1 from var_f
